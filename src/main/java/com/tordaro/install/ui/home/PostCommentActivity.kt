/*
 * Comment composer whose send and back actions are in PostCommentClickListener and
 * PostCommentCloseListener, with the game taken from the static GAME_ID.
 */
package com.tordaro.install.ui.home

import android.os.Bundle
import android.view.View
import app.base.ScopedActivity
import app.home.PostCommentClickListener
import app.home.PostCommentCloseListener
import com.tordaro.install.R

/** Writes a comment on the game [GAME_ID]; RESULT_OK once the server took it. */
class PostCommentActivity : ScopedActivity() {

    companion object {
        /**
         * Static, so it must be set before the screen opens, and it keeps its last value between
         * screens.
         */
        @JvmField
        var GAME_ID: String = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_comment)
        findViewById<View>(R.id.tv_send).setOnClickListener(PostCommentClickListener(this))
        findViewById<View>(R.id.iv_back).setOnClickListener(PostCommentCloseListener(this))
    }
}
