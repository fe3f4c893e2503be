/*
 * Card whose title comes from its page config and which restores no state.
 */
package app.card.base;

import android.os.Bundle;

public final class DefaultCard extends Card {

  @Override public final String getTitle() {
    // config must be set before this is called.
    return config.title;
  }

  @Override public final void restoreState(Bundle bundle) {
  }
}
