/*
 * Drives the About and privacy policy screens under Robolectric and checks their text: the version
 * label right after setup, the newest-release label once the update button turns visible, and that
 * the policy page's content contains a given phrase.
 */
package com.tordaro.install.ui.user

import android.view.View
import com.tordaro.install.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AboutActivityTest : UserTestBase() {

    @Test
    fun aboutShowsVersionAndNewerRelease() {
        val act = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("版本：3.1.6", text(act, R.id.tv_version))
        // The newest-version label is read only after the update button turns visible, which until
        // polls for while idling the main looper.
        until { act.findViewById<View>(R.id.tv_update_button).visibility == View.VISIBLE }
        assertEquals("最新版本：v3.2.0", text(act, R.id.tv_newest_version))
    }

    @Test
    fun privacyPolicyShowsThePolicy() {
        val act = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        assertTrue(shadowOf(act.findViewById<View>(android.R.id.content)).innerText().contains("个人隐私"))
    }
}
