/*
 * Privacy policy screen whose back icon only finishes the activity.
 */
package com.tordaro.install.ui.user

import android.os.Bundle
import android.view.View
import app.base.BaseActivity
import com.tordaro.install.R

/**
 * 隐私政策
 */
class PrivacyPolicyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
    }
}
