/*
 * First password-recovery screen: the back icon closes it with a slide-out animation. The get-code
 * and next buttons share one RecoverPasswordClickListener type, told apart by the integers 1 and
 * 2, and given this activity. pendingPhone is exposed as a plain Java field through @JvmField so
 * those listeners can read or set it. findCachedView simply delegates to findViewById.
 */
package com.tordaro.install.ui.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.ScopedActivity
import com.tordaro.install.R
import unnamed.RecoverPasswordClickListener

class RecoverPasswordActivity : ScopedActivity() {

    @JvmField
    var pendingPhone: String? = null

    fun findCachedView(id: Int): View? = findViewById(id)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recover_password)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_get_verification_code).setOnClickListener(RecoverPasswordClickListener(1, this))
        findViewById<TextView>(R.id.tv_next_button).setOnClickListener(RecoverPasswordClickListener(2, this))
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_right)
    }
}
