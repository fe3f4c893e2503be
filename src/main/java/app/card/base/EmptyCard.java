/*
 * Card with nothing to restore and no title; getTitle always returns null.
 */
package app.card.base;

import android.os.Bundle;

public final class EmptyCard extends Card {

  @Override public final void restoreState(Bundle bundle) {
  }

  @Override public final String getTitle() {
    return null;
  }
}
