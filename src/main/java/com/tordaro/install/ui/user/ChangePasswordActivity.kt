/*
 * Password change screen: three controls share ChangePasswordClickListener by index, and
 * submitPassword checks the input before PasswordChange sends it in the activity's scope.
 */
package com.tordaro.install.ui.user

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.base.ScopedActivity
import app.ui.user.listeners.PasswordChange
import com.tordaro.install.R
import kotlinx.coroutines.launch
import unnamed.ChangePasswordClickListener

/**
 * 修改密码: old and new password; the forgot link opens password recovery.
 */
class ChangePasswordActivity : ScopedActivity() {

    fun submitPassword() {
        val oldPassword = findViewById<EditText>(R.id.et_old_password).text
        val newPassword = findViewById<EditText>(R.id.et_new_password).text
        // The old password only needs to be non-empty; the new one must be 6 to 20 characters
        // inclusive, so 5 or 21 characters are refused.
        if (oldPassword.isEmpty()) {
            Toast.makeText(this, "请输入原密码", Toast.LENGTH_LONG).show()
        } else if (newPassword.length < 6 || newPassword.length > 20) {
            Toast.makeText(this, "密码长度需要在6-20位之间", Toast.LENGTH_LONG).show()
        } else {
            // Disabled before the request so that a second tap cannot start another.
            findViewById<TextView>(R.id.tv_confirm_button).isEnabled = false
            launch { PasswordChange(this@ChangePasswordActivity, oldPassword, newPassword).update() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        findViewById<View>(R.id.iv_back).setOnClickListener(ChangePasswordClickListener(0, this))
        findViewById<View>(R.id.tv_forget_password).setOnClickListener(ChangePasswordClickListener(1, this))
        findViewById<View>(R.id.tv_confirm_button).setOnClickListener(ChangePasswordClickListener(2, this))
    }
}
