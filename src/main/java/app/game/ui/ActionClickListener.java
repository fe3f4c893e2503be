/*
 * Handles a click on a game row's action text: it reports action code 0 to the adapter's item
 * listener, then flips the item's download state between 1 and 2 and rebinds every row.
 */
package app.game.ui;

import app.game.ui.GamePackageAdapter.GameHolder;
import app.game.ui.GamePackageAdapter.GameItem;

public class ActionClickListener implements android.view.View.OnClickListener {

    public final GamePackageAdapter adapter;
    public final int position;
    public final GameItem item;
    public final GameHolder holder;

    public ActionClickListener(GamePackageAdapter adapter, int position, GameItem item, GameHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(android.view.View v) {
        if (adapter.itemListener != null) {
            adapter.itemListener.onItemClick(position, item, 0, holder);
            // The listener sees the state from before the flip; states other than 1 and 2 stay as
            // they are.
            if (item.downloadState == 2) {
                item.downloadState = 1;
            } else if (item.downloadState == 1) {
                item.downloadState = 2;
            }
            adapter.notifyDataSetChanged();
        }
    }
}
