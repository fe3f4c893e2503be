/*
 * Base for cards that share a context, a page config and a title, with subclasses deciding how to
 * restore saved state and what title to return.
 */
package app.card.base;

import android.content.Context;
import android.os.Bundle;

import app.card.PageConfig;

public abstract class Card {

  public interface Callback {

  }

  public Context context;

  public PageConfig config;

  public String title;

  /**
   * The callback is accepted here but not kept.
   */
  public void setCallback(Callback cb) {
  }

  public abstract void restoreState(Bundle bundle);

  public abstract String getTitle();

  /**
   * Cards cannot be skipped unless a subclass overrides this.
   */
  public boolean isSkippable() {
    return false;
  }
}
