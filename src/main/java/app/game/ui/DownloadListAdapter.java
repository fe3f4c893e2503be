/*
 * Binds download task rows, filling each one from a DownloadItem: icon, title, size and percent
 * text, badge, progress bar, and an action area chosen by the integer state 0 to 5. Each row has
 * three click targets. The action text or icon go to onStateToggle, the icon or row body go to
 * onCancelClick, and the more button goes to onOpenClick. These report codes 0, 2 and 1 to the
 * inherited itemListener, and each is followed by a full data-set refresh. Only the toggle changes
 * item state, and it does so before the listener is called.
 */
package app.game.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordaro.install.R;
import androidx.recyclerview.widget.RecyclerView;

import app.net.GameUtils;

import com.tordaro.install.widget.CornerImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import recycler.adapter.base.BaseRecyclerAdapter;

import app.util.FileArchiveUtils;

public class DownloadListAdapter extends BaseRecyclerAdapter<DownloadListAdapter.DownloadItem, DownloadListAdapter.DownloadHolder> {

    /**
     * The radius is computed once in the constructor as 10dp in pixels and applied on every bind.
     */
    public int cornerRadius;
    /**
     * The same launcher icon serves as both placeholder and error image for every Glide load.
     */
    public RequestOptions requestOptions;

    public DownloadListAdapter(Context context) {
        super(context);

        cornerRadius = (int) FileArchiveUtils.dpToPx(this.context, 10);
        requestOptions = new RequestOptions()
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DownloadHolder h = (DownloadHolder) holder;
        DownloadItem item = items.get(position);

        RequestBuilder<Drawable> builder = Glide.with(context).load(item.iconUrl);
        builder.apply(requestOptions);
        builder.into(h.icon);

        h.icon.setRoundCorner(cornerRadius);
        h.title.setText(item.title);

        float progress = item.progress;
        float downloadedSize = item.downloadedSize;

        String size;
        // With no byte count yet but a known progress fraction, the downloaded amount is estimated
        // as fraction times the parsed total. For example, progress 0.25 and a total that parses
        // to 400 give formatSize(100) followed by "/" and the original total string.
        if (downloadedSize == 0 && progress > 0) {
            size = GameUtils.formatSize(progress * GameUtils.parseSize(item.totalSize));
            size = size + "/" + item.totalSize;
        } else {
            size = GameUtils.formatSize(downloadedSize);
            size = size + "/" + item.totalSize;
        }

        // The cast truncates, so progress 0.256 shows as "25%"; the progress bar gets the same
        // truncated integer below.
        String percent = (int) (progress * 100) + "%";

        h.sizeText.setText(size);
        h.percentText.setText(percent);

        if (item.showBadge) {
            h.badge.setVisibility(View.VISIBLE);
        } else {
            h.badge.setVisibility(View.GONE);
        }

        h.progressBar.setProgress((int) (progress * 100));

        // The holder is marked non-recyclable, so the RecyclerView does not pool it for reuse at
        // another position.
        h.setIsRecyclable(false);

        // States 0 and 1 show the pause icon, and state 2 shows the download icon. States 3 to 5
        // hide the icon and show a text label instead.
        switch (item.state) {
            case 0:
            case 1: {
                h.actionText.setVisibility(View.INVISIBLE);
                h.actionIcon.setVisibility(View.VISIBLE);
                h.actionIcon.setImageResource(R.mipmap.ic_action_pause);
                break;
            }
            case 2: {
                h.actionText.setVisibility(View.INVISIBLE);
                h.actionIcon.setVisibility(View.VISIBLE);
                h.actionIcon.setImageResource(R.mipmap.ic_action_download);
                break;
            }
            // States 3, 4 and 5 overwrite the size, progress and percent set above, showing the
            // bare total and a full 100.
            case 3: {
                h.actionText.setVisibility(View.VISIBLE);
                h.actionIcon.setVisibility(View.GONE);
                h.actionText.setText("安装");
                h.sizeText.setText(item.totalSize);
                h.progressBar.setProgress(100);
                h.percentText.setText("100%");
                break;
            }
            case 4: {
                h.actionText.setVisibility(View.VISIBLE);
                h.actionIcon.setVisibility(View.GONE);
                h.actionText.setText("安装中");
                h.sizeText.setText(item.totalSize);
                h.progressBar.setProgress(100);
                h.percentText.setText("100%");
                break;
            }
            case 5: {
                h.actionText.setVisibility(View.VISIBLE);
                h.actionIcon.setVisibility(View.GONE);
                h.actionText.setText("已安装");
                h.sizeText.setText(item.totalSize);
                h.progressBar.setProgress(100);
                h.percentText.setText("100%");
                break;
            }
        }

        // Each lambda captures this bind's item and position, so a later click reports the values
        // from the most recent bind.
        View.OnClickListener actionClick = v -> onStateToggle(item, position, h, v);
        h.actionText.setOnClickListener(actionClick);
        h.actionIcon.setOnClickListener(actionClick);

        View.OnClickListener deleteClick = v -> onCancelClick(position, item, h, v);
        h.icon.setOnClickListener(deleteClick);
        h.root.setOnClickListener(deleteClick);

        h.moreButton.setOnClickListener(v -> {
            onOpenClick(position, item, h, v);
        });
    }

    /**
     * State 1 becomes 2, and state 2 or any other value becomes 1; for example, a row in state 3
     * moves to 1. Unlike ActionClickListener, the listener here sees the new state. Nothing
     * happens when no itemListener is set.
     */
    public void onStateToggle(DownloadItem item, int position, DownloadHolder holder, View v) {
        if (itemListener != null) {
            if (item.state == 1) {
                item.state = 2;
            } else if (item.state == 2) {
                item.state = 1;
            } else {
                item.state = 1;
            }
            itemListener.onItemClick(position, item, 0, holder);
            notifyDataSetChanged();
        }
    }

    /**
     * Reports code 2 without changing the item, then rebinds all rows.
     */
    public void onCancelClick(int position, DownloadItem item, DownloadHolder holder, View v) {
        if (itemListener != null) {
            itemListener.onItemClick(position, item, 2, holder);
            notifyDataSetChanged();
        }
    }

    /**
     * Reports code 1 without changing the item, then rebinds all rows.
     */
    public void onOpenClick(int position, DownloadItem item, DownloadHolder holder, View v) {
        if (itemListener != null) {
            itemListener.onItemClick(position, item, 1, holder);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_task, parent, false));
    }

    /**
     * A mutable row model. progress is a fraction where 1.0 means 100 percent, and totalSize is a
     * display string that is also parsed for the size estimate in onBindViewHolder.
     */
    public static class DownloadItem {
        public String title;
        public String iconUrl;
        public String totalSize;
        public float downloadedSize;
        public int state;

        public boolean showBadge = false;
        public float progress = 0;

        public DownloadItem(String title, String iconUrl, String totalSize, String downloadPath, String savePath, int state, boolean showBadge, float progress, float downloadedSize) {
            this.title = title;
            this.iconUrl = iconUrl;
            this.totalSize = totalSize;
            this.state = state;
            this.showBadge = showBadge;
            this.progress = progress;
            this.downloadedSize = downloadedSize;
        }
    }

    /**
     * The view lookups run once per holder. Percent text comes from R.id.info and the clickable
     * row body from R.id.contentLayer.
     */
    public static class DownloadHolder extends RecyclerView.ViewHolder {

        public CornerImageView icon;
        public TextView title;
        public TextView sizeText;
        public TextView actionText;
        public ImageView actionIcon;
        public RelativeLayout badge;
        public ImageView moreButton;
        public ProgressBar progressBar;
        public TextView percentText;
        public LinearLayout root;

        public DownloadHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            root = itemView.findViewById(R.id.contentLayer);
            title = (TextView) itemView.findViewById(R.id.title);
            percentText = itemView.findViewById(R.id.info);
            sizeText = itemView.findViewById(R.id.size);
            actionText = itemView.findViewById(R.id.actionText);
            actionIcon = itemView.findViewById(R.id.actionIcon);
            badge = itemView.findViewById(R.id.badge);
            moreButton = itemView.findViewById(R.id.more);
            progressBar = itemView.findViewById(R.id.progress);
        }
    }
}
