/*
 * Routes clicks on the game detail page by action code: 0 finishes the activity, 1 and 2 open the
 * search and download-task screens for a result with request code 11000, 3 opens the comment
 * screen, and 4 shares the page's text. Posting a comment needs the login check to pass and hands
 * over the game id through the static PostCommentActivity.GAME_ID rather than the intent, so the
 * field must be set before that activity starts. Unknown codes throw a NullPointerException.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tordaro.install.R;
import com.tordaro.install.ui.home.DetailPageActivity;
import com.tordaro.install.ui.home.PostCommentActivity;
import com.tordaro.install.ui.install.DownloadTasksActivity;
import com.tordaro.install.ui.install.GameSearchActivity;

import app.ui.user.listeners.UserSession;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DetailPageClickListener implements View.OnClickListener {
    public final int action;
    public final Object activity;

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i != 0) {
            if (i == 1) {
                ((DetailPageActivity) this.activity).startActivityForResult(new Intent((DetailPageActivity) this.activity, GameSearchActivity.class), 11000);
            } else if (i == 2) {
                ((DetailPageActivity) this.activity).startActivityForResult(new Intent((DetailPageActivity) this.activity, DownloadTasksActivity.class), 11000);
            } else if (i == 3) {
                DetailPageActivity detailPageActivity = (DetailPageActivity) this.activity;
                // A false result ends the click without opening the comment screen.
                if (UserSession.loginActivityIfNeeded(detailPageActivity)) {
                    String id = DetailPageActivity.getData(detailPageActivity).getId();
                    if (detailPageActivity == null) {
                        Intrinsics.checkNotNullParameter(null, "activity");
                        throw null;
                    }
                    // A null game id throws rather than opening the comment screen with no target.
                    if (id == null) {
                        Intrinsics.checkNotNullParameter(null, "gameId");
                        throw null;
                    }
                    // Static field shared by all instances; it is assigned before
                    // startActivityForResult so it holds this game's id when the comment screen
                    // opens.
                    PostCommentActivity.GAME_ID = id;
                    // Request code 11001 separates the comment result from the 11000 used by the
                    // search and download screens.
                    detailPageActivity.startActivityForResult(new Intent(detailPageActivity, PostCommentActivity.class), 11001);
                    detailPageActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.push_out_left);
                }
            } else if (i == 4) {
                // shareText is static on DetailPageActivity, so it holds whatever value was last
                // stored there.
                String str = DetailPageActivity.shareText;
                boolean z = true;
                // Null, empty and whitespace-only text are treated alike: "  " leaves z true and
                // nothing is shared.
                if (str != null && !StringsKt.isBlank(str)) {
                    z = false;
                }
                // Share only when there is some text to share
                if (!z) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, DetailPageActivity.shareText);
                    ((DetailPageActivity) this.activity).startActivity(Intent.createChooser(intent, "分享"));
                }
            } else {
                throw null;
            }
        } else {
            ((DetailPageActivity) this.activity).finish();
        }
    }

    public DetailPageClickListener(int i, Object obj) {
        this.action = i;
        this.activity = obj;
    }
}
