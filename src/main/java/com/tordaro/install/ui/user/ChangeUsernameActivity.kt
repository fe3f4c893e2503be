/*
 * Username editor pre-filled with the current username; the back and confirm controls share
 * ChangeUsernameClickListener, which uses illegalCharPattern.
 */
package com.tordaro.install.ui.user

import android.os.Bundle
import android.view.View
import android.widget.EditText
import app.base.ScopedActivity
import app.ui.user.listeners.UserSession
import com.tordaro.install.R
import unnamed.ChangeUsernameClickListener
import java.util.regex.Pattern

/**
 * 修改用户名: letters and digits only, 2-20 characters (checked by ChangeUsernameClickListener).
 */
class ChangeUsernameActivity : ScopedActivity() {

    /**
     * Matches any character other than an ASCII letter or digit, so find() on "user 1" hits the
     * space.
     */
    @JvmField
    val illegalCharPattern: Pattern = Pattern.compile("[^a-zA-Z0-9]")

    fun findCachedViewById(id: Int): View? = findViewById(id)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_username)
        findViewById<EditText>(R.id.et_change_username).setText(UserSession.currentUser.username)
        findViewById<View>(R.id.iv_back).setOnClickListener(ChangeUsernameClickListener(0, this))
        findViewById<View>(R.id.tv_confirm_button).setOnClickListener(ChangeUsernameClickListener(1, this))
    }
}
