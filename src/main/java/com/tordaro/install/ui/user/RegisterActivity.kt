/*
 * Registration screen: the get-code, next and privacy views all use RegisterClickListener,
 * distinguished by codes 1, 2 and 3. sendVerificationCode accepts the phone field only when it
 * holds exactly 11 characters, and otherwise shows a toast. On success it disables the get-code
 * button and launches sendRegisterCode with this activity. mVerificationCodePhone is a public Java
 * field for those helpers.
 */
package com.tordaro.install.ui.user

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.base.ScopedActivity
import app.ui.user.listeners.sendRegisterCode
import com.tordaro.install.R
import kotlinx.coroutines.launch
import unnamed.RegisterClickListener

class RegisterActivity : ScopedActivity() {

    @JvmField
    var mVerificationCodePhone: String? = null

    fun findCachedViewById(id: Int): View? = findViewById(id)

    fun sendVerificationCode() {
        val phoneNumber = findViewById<EditText>(R.id.et_phone).text
        // Only the length is checked, so ten digits are rejected but any eleven characters, digits
        // or not, pass.
        if (phoneNumber.length != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show()
        } else {
            // Disabled until the code request finishes
            findViewById<TextView>(R.id.tv_get_verification_code).isEnabled = false
            // Passes the field's Editable itself, not a copied String, together with the activity
            // for sendRegisterCode to use.
            launch { sendRegisterCode(this@RegisterActivity, phoneNumber) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_get_verification_code).setOnClickListener(RegisterClickListener(1, this))
        findViewById<TextView>(R.id.tv_next_button).setOnClickListener(RegisterClickListener(2, this))
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener(RegisterClickListener(3, this))
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_right)
    }
}
