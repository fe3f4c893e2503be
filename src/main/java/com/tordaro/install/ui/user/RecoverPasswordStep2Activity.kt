/*
 * Second password-recovery step: takes the reset token from the "token" extra, both on creation
 * and when a new intent arrives. The confirm button goes to a RecoverPasswordStep2ClickListener
 * with code 1. submitNewPassword rejects passwords shorter than six characters with a toast.
 * Otherwise it disables the confirm button and launches resetPassword in the activity's scope.
 */
package com.tordaro.install.ui.user

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.base.ScopedActivity
import app.ui.user.listeners.resetPassword
import com.tordaro.install.R
import kotlinx.coroutines.launch
import unnamed.RecoverPasswordStep2ClickListener

class RecoverPasswordStep2Activity : ScopedActivity() {

    var token: String? = null

    fun submitNewPassword() {
        val newPassword = findViewById<EditText>(R.id.et_new_password).text
        // Counts characters, so "12345" (length 5) shows the toast while a six-character entry
        // proceeds.
        if (newPassword.length < 6) {
            Toast.makeText(this, "新密码长度至少为6位", Toast.LENGTH_LONG).show()
        } else {
            // Disabled until the reset request finishes
            findViewById<TextView>(R.id.tv_confirm_button).isEnabled = false
            // The button is not re-enabled here; resetPassword receives the live Editable from the
            // field.
            launch { resetPassword(newPassword) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recover_password_step2)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_confirm_button).setOnClickListener(RecoverPasswordStep2ClickListener(1, this))

        val intent = getIntent()
        // The token is only assigned when the extra exists, so without it the field stays null on
        // first creation.
        intent?.getStringExtra("token")?.let { token = it }
    }

    override fun onNewIntent(intent: android.content.Intent?) {
        super.onNewIntent(intent)
        // A reused instance replaces its token with the new extra, and keeps the old one when the
        // extra is absent.
        intent?.getStringExtra("token")?.let { token = it }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_right)
    }
}
