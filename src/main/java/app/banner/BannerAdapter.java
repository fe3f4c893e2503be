/*
 * Supplies banner pages to a RecyclerView-based pager: each bound page turns its adapter position
 * into an index in items, loads that item's image, title and subtitle into cached child views, and
 * sets a click handler. Every item is cast to RecommendBannerData, so items must hold only that
 * type whatever T is declared as. In loop mode the adapter reports a fixed count larger than the
 * list, so pager positions repeat over the real items.
 */
package app.banner;

import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.banner.util.BannerPageUtil;
import app.home.HomeRecommendFragment;
import app.home.RecommendBannerClickListener;
import app.util.AspectImageTarget;

import com.tordaro.install.R;
import com.tordaro.install.data.RecommendBannerData;
import com.tordaro.install.widget.CornerImageView;
import com.zhpan.bannerview.BannerViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerAdapter<T, VH extends BannerViewHolder<T>>
    extends RecyclerView.Adapter {

  /**
   * When true and there are at least two items, getItemCount reports 500 and bound positions are
   * passed through BannerPageUtil.getRealPosition.
   */
  public boolean isLoop;
  /**
   * Read by BannerClickListener on each click rather than at bind time; it may stay null.
   */
  public BannerViewPager.OnPageClickListener listener;
  public List<T> items = new ArrayList<>();

  public int getDataSize() {
    return items.size();
  }

  @NonNull @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
      int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false);
    // Every page uses one layout and one holder type, which matches the constant view type from
    // getItemViewType.
    return new HomeRecommendFragment.BannerViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    BannerViewHolder viewHolder = (BannerViewHolder) holder;
    // The loop flag and the real list size go with the position, so a position past the end of
    // items in loop mode can be brought back to a list index.
    int realPosition = BannerPageUtil.getRealPosition(isLoop, position, items.size());
    BannerClickListener listener = new BannerClickListener(this, position);
    viewHolder.itemView.setOnClickListener(listener);

    T t = items.get(realPosition);

    HomeRecommendFragment.BannerViewHolder bannerHolder = (HomeRecommendFragment.BannerViewHolder) viewHolder;
    RecommendBannerData data = (RecommendBannerData) t;

    CornerImageView imageView = bannerHolder.findView(R.id.image);
    RequestBuilder<Drawable> request = Glide.with(imageView).load(data.getImage());
    request.into(new AspectImageTarget(R.mipmap.shape_oval, 1.0F, -1.0F, imageView, imageView));
    // The corner radius is the holder's item spacing; the mask below gets the same radius on its
    // bottom corners only.
    imageView.setRoundCorner(bannerHolder.getItemSpacing());

    TextView titleView = bannerHolder.findView(R.id.tv_title);
    TextPaint paint = titleView.getPaint();
    paint.setFakeBoldText(true);
    titleView.setText(data.getTitle());

    TextView subtitleView = bannerHolder.findView(R.id.tv_subtitle);
    subtitleView.setText(data.getSubtitle());

    CornerImageView maskView = bannerHolder.findView(R.id.mask);
    maskView.setRoundCornerBottom(bannerHolder.getItemSpacing());
    // Redraws the mask so the changed corner shape shows at once.
    maskView.invalidate();

    // replaces the page click listener set above
    bannerHolder.itemView.setOnClickListener(new RecommendBannerClickListener(bannerHolder, data));
  }

  @Override
  public final int getItemViewType(int position) {
    return 0;
  }

  @Override
  public final int getItemCount() {
    int itemCount = items.size();

    if (isLoop && items.size() > 1) {
      // Example: with loop on and 3 items the count is 500; with 1 item or with loop off the real
      // size is returned, so a single banner never repeats.
      itemCount = 500;
    }

    return itemCount;
  }
}
