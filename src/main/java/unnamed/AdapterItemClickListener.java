/*
 * Handles a click on one comment row. Action 0 forwards to the adapter's comment-click callback
 * and action 1 to its reply-click callback, each with the item at the stored position and that
 * position. An unset callback makes the click do nothing, and any other action code throws a
 * NullPointerException.
 */
package unnamed;

import android.view.View;

import app.game.ui.CommentAdapter;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class AdapterItemClickListener implements View.OnClickListener {
    public final int action;
    public final int position;
    /**
     * Cast to CommentAdapter on every click, so a target of another type throws
     * ClassCastException.
     */
    public final Object target;
    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        int i = this.action;
        if (i == 0) {
            // The callback is fetched at click time, so one set after this listener was built is
            // still used.
            Function2 function2 = ((CommentAdapter) this.target).getOnCommentClick();
            if (function2 != null) {
                Object value = ((CommentAdapter) this.target).getItems().get(this.position);
                // Throws if the list holds null at this position; get itself throws if position is
                // past the list's end.
                Intrinsics.checkNotNullExpressionValue(value, "data[position]");
                function2.invoke(value, Integer.valueOf(this.position));
            }
        } else if (i == 1) {
            Function2 function22 = ((CommentAdapter) this.target).getOnCommentReplyClick();
            if (function22 != null) {
                Object value2 = ((CommentAdapter) this.target).getItems().get(this.position);
                Intrinsics.checkNotNullExpressionValue(value2, "data[position]");
                function22.invoke(value2, Integer.valueOf(this.position));
            }
        } else {
            throw null;
        }
    }

    /**
     * i is the action code and i2 the row position; both are final, so the position is not updated
     * if rows move later.
     */
    public AdapterItemClickListener(int i, int i2, Object obj) {
        this.action = i;
        this.position = i2;
        this.target = obj;
    }
}
