/*
 * Handles clicks on the comment detail screen: 0 closes it, 1 loads comments for the activity's
 * page counter, and 2 opens the reply popup for the user from the static COMMENT_DATA. Other codes
 * throw a NullPointerException.
 */
package unnamed;

import android.view.View;

import com.tordaro.install.ui.home.CommentDetailActivity;

public final class CommentDetailClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        int i = this.action;
        if (i == 0) {
            ((CommentDetailActivity) this.target).finish();
        } else if (i == 1) {
            CommentDetailActivity commentDetailActivity = (CommentDetailActivity) this.target;
            // loads the current page, then advances the counter
            commentDetailActivity.loadComments(commentDetailActivity.page++);
        } else if (i == 2) {
            // COMMENT_DATA is a static field, so it must be non-null when this runs or getUserInfo
            // throws.
            CommentDetailActivity.showReplyPopup((CommentDetailActivity) this.target, CommentDetailActivity.COMMENT_DATA.getUserInfo());
        } else {
            throw null;
        }
    }

    public CommentDetailClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }
}
