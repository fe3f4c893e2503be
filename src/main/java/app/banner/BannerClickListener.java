/*
 * Forwards a click on a banner page to the adapter's page click listener, converting the stored
 * pager position into an item index when the click happens.
 */
package app.banner;

import android.view.View;

import com.zhpan.bannerview.BannerViewPager;

import app.banner.util.BannerPageUtil;

public class BannerClickListener implements View.OnClickListener {

  public final int position;
  public final BannerAdapter adapter;

  public BannerClickListener(BannerAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    BannerViewPager.OnPageClickListener listener = adapter.listener;
    // The listener, loop flag and size are read at click time, so changes after binding take
    // effect; with no listener the click is ignored.
    if (listener != null) {
      listener
          .onPageClick(BannerPageUtil.getRealPosition(adapter.isLoop, position, adapter.items.size()));
    }
  }
}
