package unnamed;

import android.view.View;

import app.game.ui.CategoryGameListAdapter;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * index is the adapter position fixed when the listener was built; action 0 reports a download tap
 * and 1 a game click.
 */
public final class CallbackClickListener implements View.OnClickListener {
    public final int action;
    public final int index;
    public final Object owner;

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i == 0) {
            Function1 function1 = ((CategoryGameListAdapter) this.owner).onDownloadClick;
            // Both callbacks are optional, and a click with none set does nothing.
            if (function1 != null) {
                function1.invoke(Integer.valueOf(this.index));
            }
        } else if (i == 1) {
            CategoryGameListAdapter adapter = (CategoryGameListAdapter) this.owner;
            Function2 function2 = adapter.onGameClick;
            if (function2 != null) {
                // The game is read from the list at click time, so index must still be in range
                // for data.
                function2.invoke(adapter.getData().get(this.index), Integer.valueOf(this.index));
            }
        } else {
            throw null;
        }
    }

    public CallbackClickListener(int i, int i2, Object obj) {
        this.action = i;
        this.index = i2;
        this.owner = obj;
    }
}
