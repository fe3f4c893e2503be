/*
 * Used by a FileListFragment: action 0 opens DownloadTasksActivity and action 1 opens
 * GameSearchActivity. Both are started for a result with the same request code 11000, so that code
 * alone cannot tell the two apart. Other codes throw a NullPointerException.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tordaro.install.ui.install.DownloadTasksActivity;
import com.tordaro.install.ui.install.GameSearchActivity;

import kotlin.jvm.internal.Intrinsics;
import app.download.task.FileListFragment;

public final class GameSearchClickListener implements View.OnClickListener {
    public final int action;
    public final FileListFragment target;
    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        int i = this.action;
        if (i == 0) {
            Context context = this.target.getContext();
            // getContext is null when the fragment is not attached; throwNpe then throws, and the
            // throw null after it is never reached.
            if (context == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            Intent intent = new Intent(context, DownloadTasksActivity.class);
            // Started through the fragment rather than its activity, so the result is delivered to
            // the fragment's onActivityResult.
            this.target.startActivityForResult(intent, 11000);
        } else if (i == 1) {
            Context context2 = this.target.getContext();
            if (context2 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            Intent intent2 = new Intent(context2, GameSearchActivity.class);
            this.target.startActivityForResult(intent2, 11000);
        } else {
            throw null;
        }
    }

    public GameSearchClickListener(int i, FileListFragment obj) {
        this.action = i;
        this.target = obj;
    }
}
