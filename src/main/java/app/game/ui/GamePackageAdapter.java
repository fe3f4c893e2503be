/*
 * Binds game list rows, filling each one with an icon, title, size, subtitle, tag and an action
 * label picked from downloadState. An empty downloadUrl overrides that label. The action text
 * always gets an ActionClickListener, which reports code 0 and toggles pause and resume. Other
 * click handling depends on the hosting context. Inside GameSearchActivity, the icon and content
 * area report code 2. Inside MainActivity, the row gets a GamePackageSwipeListener whose revealed
 * button reports code 1. Every path reports through the itemListener inherited from
 * BaseRecyclerAdapter.
 */
package app.game.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.tordaro.install.R;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.install.ui.MainActivity;
import com.tordaro.install.ui.install.GameSearchActivity;
import com.tordaro.install.widget.CornerImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import recycler.adapter.base.BaseRecyclerAdapter;

import app.util.FileArchiveUtils;

public class GamePackageAdapter extends BaseRecyclerAdapter<GamePackageAdapter.GameItem, GamePackageAdapter.GameHolder> {

    public int cornerRadius;
    public RequestOptions requestOptions;

    public GamePackageAdapter(Context context) {
        super(context);

        // Computed once here as 10dp in pixels and applied to every icon on bind.
        cornerRadius = (int) FileArchiveUtils.dpToPx(this.context, 10);
        requestOptions = new RequestOptions()
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher);
    }

    /**
     * Converts through the display density; for example, 10dp at density 3.0 gives 30px.
     * GamePackageSwipeListener uses it for its drag thresholds.
     */
    public float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        GameHolder h = (GameHolder) holder;
        GameItem item = items.get(position);

        // A bitmap already held on the item takes priority, and Glide loads from iconUrl only when
        // that bitmap is null.
        if (item.icon == null) {
            RequestBuilder<Drawable> builder = Glide.with(context).load(item.iconUrl);
            builder.apply(requestOptions);
            builder.into(h.icon);
        } else {
            h.icon.setImageBitmap(item.icon);
        }
        h.icon.setRoundCorner(cornerRadius);
        h.title.setText(item.title);
        h.size.setText(item.size);

        h.info.setText(item.subtitle);
        h.tag.setText(item.tag);

        // States 3 and 4 share one label. A value outside 0 to 5 sets no text in this switch.
        switch (item.downloadState) {
            case 0:
                h.actionText.setText("下载");
                break;
            case 1:
                h.actionText.setText("暂停");
                break;
            case 2:
                h.actionText.setText("继续");
                break;
            case 3:
            case 4:
                h.actionText.setText("安装");
                break;
            case 5:
                h.actionText.setText("已安装");
                break;
        }

        // An empty download URL overrides any state label with the reserve text.
        if (TextUtils.isEmpty(item.downloadUrl)) {
            h.actionText.setText("预约");
        }

        // A new listener is built on every bind so it carries this row's current position and
        // item.
        h.actionText.setOnClickListener(new ActionClickListener(GamePackageAdapter.this, position, item, h));

        // When the context is neither activity, this bind adds no click listener to the icon, the
        // content layer or the row touch.
        if (h.itemView.getContext() instanceof GameSearchActivity) {
            View.OnClickListener listener = v -> onItemClick(position, item, h, v);
            h.icon.setOnClickListener(listener);
            h.contentLayer.setOnClickListener(listener);
        }

        if (h.itemView.getContext() instanceof MainActivity) {
            h.itemView.setOnTouchListener(new GamePackageSwipeListener(GamePackageAdapter.this, h, position, item));
        }

    }

    /**
     * Reports code 2 and, unlike the toggle and swipe paths, does not refresh the list.
     */
    public void onItemClick(int position, GameItem item, GameHolder holder, View v) {
        if (itemListener != null) {
            itemListener.onItemClick(position, item, 2, holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GameHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false));
    }

    /**
     * A mutable row model. The hasUpdate constructor argument is not stored.
     */
    public static class GameItem {
        public String title;
        public String iconUrl;
        public Bitmap icon;
        public int downloadState;
        public String size;
        public String downloadUrl;
        public String tag;
        public String subtitle;

        public GameItem(String title, String iconUrl, Bitmap icon, String size, String downloadUrl, String subtitle, int downloadState, boolean hasUpdate, String tag) {
            this.title = title;
            this.iconUrl = iconUrl;
            this.icon = icon;
            this.size = size;
            this.subtitle = subtitle;
            this.downloadUrl = downloadUrl;
            this.downloadState = downloadState;
            this.tag = tag;
        }
    }

    /**
     * container is the view the swipe listener shifts sideways. actionButton has a click listener
     * only while the row is swiped open.
     */
    public static class GameHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout container;
        public CornerImageView icon;
        public TextView title;
        public TextView info;
        public TextView size;
        public TextView actionText;
        public TextView tag;
        public LinearLayout actionButton;
        public LinearLayout contentLayer;

        public GameHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            icon = itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            info = itemView.findViewById(R.id.info);
            size = itemView.findViewById(R.id.size);
            actionText = itemView.findViewById(R.id.actionText);
            tag = itemView.findViewById(R.id.tag);
            actionButton = itemView.findViewById(R.id.actionButton);
            contentLayer = itemView.findViewById(R.id.contentLayer);
        }
    }
}
