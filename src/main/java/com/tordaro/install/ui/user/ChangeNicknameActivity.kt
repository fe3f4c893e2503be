/*
 * Nickname editor pre-filled with the current nickname; the back and confirm controls share
 * ChangeNicknameClickListener, which uses illegalCharPattern.
 */
package com.tordaro.install.ui.user

import android.os.Bundle
import android.view.View
import android.widget.EditText
import app.base.ScopedActivity
import app.ui.user.listeners.UserSession
import com.tordaro.install.R
import unnamed.ChangeNicknameClickListener
import java.util.regex.Pattern

/**
 * 修改昵称: Chinese, letters and digits, 2-20 characters (checked by ChangeNicknameClickListener).
 */
class ChangeNicknameActivity : ScopedActivity() {

    /**
     * Matches any single character other than an ASCII letter, a digit or a CJK ideograph in
     * U+4E00 to U+9FA5, so one find() flags input such as "abc_1".
     */
    @JvmField
    val illegalCharPattern: Pattern = Pattern.compile("[^a-zA-Z0-9\u4e00-\u9fa5]")

    fun findCachedViewById(id: Int): View? = findViewById(id)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_nickname)
        findViewById<EditText>(R.id.et_change_username).setText(UserSession.currentUser.nickname)
        findViewById<View>(R.id.iv_back).setOnClickListener(ChangeNicknameClickListener(0, this))
        findViewById<View>(R.id.tv_confirm_button).setOnClickListener(ChangeNicknameClickListener(1, this))
    }
}
