/*
 * Phone binding screen: three controls share BindingPhoneClickListener, told apart by index 0 to
 * 2, and requestVerificationCode checks the number before sending the code request in the
 * activity's scope.
 */
package com.tordaro.install.ui.user

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.base.ScopedActivity
import app.ui.user.listeners.sendBindPhoneCode
import com.tordaro.install.R
import kotlinx.coroutines.launch
import unnamed.BindingPhoneClickListener

/**
 * 绑定手机: SMS code to the phone, then phone + code + password (BindingPhoneClickListener).
 */
class BindingPhoneActivity : ScopedActivity() {

    /** The phone the last code was sent to. */
    @JvmField
    var phone: String? = null

    fun findCachedView(id: Int): View? = findViewById(id)

    fun requestVerificationCode() {
        val phoneNumber = findViewById<EditText>(R.id.et_phone).text.toString()
        // Only the length is checked, so any 11 characters pass and a 10-digit entry is refused.
        if (phoneNumber.length != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show()
        } else {
            // Disabled before sending so that repeated taps cannot send a second request.
            findViewById<TextView>(R.id.tv_get_verification_code).isEnabled = false
            launch { sendBindPhoneCode(this@BindingPhoneActivity, phoneNumber) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_binding_phone)
        findViewById<View>(R.id.iv_back).setOnClickListener(BindingPhoneClickListener(0, this))
        findViewById<View>(R.id.tv_get_verification_code).setOnClickListener(BindingPhoneClickListener(1, this))
        findViewById<View>(R.id.tv_confirm_button).setOnClickListener(BindingPhoneClickListener(2, this))
    }
}
