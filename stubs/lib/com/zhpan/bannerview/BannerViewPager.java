// Stand-in for BannerViewPager (com.zhpan.bannerview, zhpanvip): a ViewPager2 banner that loops, auto-plays and shows app.indicator's dots.
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import app.indicator.IndicatorView;
import app.indicator.options.IndicatorOptions;

import java.util.List;

public class BannerViewPager<T, VH extends app.banner.BannerViewHolder<T>> extends RelativeLayout implements DefaultLifecycleObserver {
    private ViewPager2 mViewPager;
    private final IndicatorView mIndicatorView;
    private final IndicatorOptions mIndicatorOptions = new IndicatorOptions();
    private app.banner.BannerAdapter<T, VH> mBannerPagerAdapter;
    private OnPageClickListener mOnPageClickListener;
    private final CompositePageTransformer mCompositePageTransformer = new CompositePageTransformer();
    private MarginPageTransformer mMarginPageTransformer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean isAutoPlay = true;
    /**
     * Fixed at true, because this stub has no setCanLoop as the library has, so looping cannot be
     * turned off.
     */
    private boolean isCanLoop = true;
    private boolean isLooping;
    private int mInterval = 3000;
    private int mRevealWidth = -1000;
    private int mPageMargin;

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBannerPagerAdapter != null && mBannerPagerAdapter.getDataSize() > 1 && isAutoPlay) {
                int next = mViewPager.getCurrentItem() + 1;
                if (next >= mBannerPagerAdapter.getItemCount()) next = 0;
                mViewPager.setCurrentItem(next, next != 0);
                mHandler.postDelayed(this, mInterval);
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager2(context);
        mViewPager.setPageTransformer(mCompositePageTransformer);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorView = new IndicatorView(context);
        float density = context.getResources().getDisplayMetrics().density;
        mIndicatorOptions.setSliderWidth(8 * density);
        mIndicatorOptions.setSliderHeight(8 * density);
        mIndicatorOptions.setSliderGap(8 * density);
        mIndicatorView.setIndicatorOptions(mIndicatorOptions);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (10 * density);
        addView(mIndicatorView, lp);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mIndicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });
    }

    public BannerViewPager<T, VH> setAdapter(app.banner.BannerAdapter<T, VH> adapter) {
        mBannerPagerAdapter = adapter;
        return this;
    }

    public app.banner.BannerAdapter<T, VH> getAdapter() {
        return mBannerPagerAdapter;
    }

    public BannerViewPager<T, VH> setAutoPlay(boolean autoPlay) {
        isAutoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T, VH> setLifecycleRegistry(Lifecycle lifecycleRegistry) {
        lifecycleRegistry.addObserver(this);
        return this;
    }

    public BannerViewPager<T, VH> setInterval(int interval) {
        mInterval = interval;
        return this;
    }

    /** Kept for the library's call shape; page changes use ViewPager2's own smooth scroll. */
    public BannerViewPager<T, VH> setScrollDuration(int scrollDuration) {
        return this;
    }

    public BannerViewPager<T, VH> setPageMargin(int pageMargin) {
        mPageMargin = pageMargin;
        if (mMarginPageTransformer != null) mCompositePageTransformer.removeTransformer(mMarginPageTransformer);
        mMarginPageTransformer = new MarginPageTransformer(pageMargin);
        mCompositePageTransformer.addTransformer(mMarginPageTransformer);
        return this;
    }

    public BannerViewPager<T, VH> setRevealWidth(int revealWidth) {
        mRevealWidth = revealWidth;
        return this;
    }

    public BannerViewPager<T, VH> addPageTransformer(@NonNull ViewPager2.PageTransformer transformer) {
        mCompositePageTransformer.addTransformer(transformer);
        return this;
    }

    public BannerViewPager<T, VH> setOnPageClickListener(OnPageClickListener onPageClickListener) {
        mOnPageClickListener = onPageClickListener;
        return this;
    }

    /** app.indicator draws circles only (style 0, the one this app sets). */
    public BannerViewPager<T, VH> setIndicatorStyle(int indicatorStyle) {
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSliderGap(int indicatorGap) {
        mIndicatorOptions.setSliderGap(indicatorGap);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorMargin(int left, int top, int right, int bottom) {
        LayoutParams lp = (LayoutParams) mIndicatorView.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        mIndicatorView.setLayoutParams(lp);
        return this;
    }

    /** app.indicator's dot always slides with the page (mode 2, the one this app sets). */
    public BannerViewPager<T, VH> setIndicatorSlideMode(int slideMode) {
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSliderRadius(int normalRadius, int checkedRadius) {
        // checkedRadius is ignored here, while the library sizes the checked dot from it.
        mIndicatorOptions.setSliderWidth(2f * normalRadius);
        mIndicatorOptions.setSliderHeight(2f * normalRadius);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSliderColor(int normalColor, int checkedColor) {
        mIndicatorOptions.setNormalColor(normalColor);
        mIndicatorOptions.setCheckedColor(checkedColor);
        return this;
    }

    public void create(List<T> data) {
        if (mBannerPagerAdapter == null) throw new NullPointerException("You must set adapter for BannerViewPager");
        if (mRevealWidth != -1000) {
            RecyclerView recyclerView = (RecyclerView) mViewPager.getChildAt(0);
            int padding = mPageMargin + mRevealWidth;
            recyclerView.setPadding(padding, 0, padding, 0);
            recyclerView.setClipToPadding(false);
        }
        mBannerPagerAdapter.isLoop = isCanLoop;
        mBannerPagerAdapter.listener = mOnPageClickListener;
        mBannerPagerAdapter.items.clear();
        if (data != null) mBannerPagerAdapter.items.addAll(data);
        mViewPager.setAdapter(mBannerPagerAdapter);
        resetCurrentItem();
    }

    public void refreshData(List<T> list) {
        if (mBannerPagerAdapter == null) return;
        stopLoop();
        mBannerPagerAdapter.items.clear();
        if (list != null) mBannerPagerAdapter.items.addAll(list);
        mBannerPagerAdapter.notifyDataSetChanged();
        resetCurrentItem();
    }

    private void resetCurrentItem() {
        int size = mBannerPagerAdapter.getDataSize();
        mIndicatorOptions.setPageSize(size);
        mIndicatorView.setIndicatorOptions(mIndicatorOptions);
        mIndicatorView.reset();
        mIndicatorView.setVisibility(size > 1 ? VISIBLE : GONE);
        int start = isCanLoop && size > 1 ? 500 / 2 - (500 / 2) % size : 0;
        mViewPager.setCurrentItem(start, false);
        mIndicatorView.onPageScrolled(start, 0f, 0);
        startLoop();
    }

    public void startLoop() {
        if (!isLooping && isAutoPlay && mBannerPagerAdapter != null && mBannerPagerAdapter.getDataSize() > 1) {
            isLooping = true;
            mHandler.postDelayed(mRunnable, mInterval);
        }
    }

    public void stopLoop() {
        if (isLooping) {
            mHandler.removeCallbacks(mRunnable);
            isLooping = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            stopLoop();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startLoop();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        startLoop();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        stopLoop();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        stopLoop();
    }

    public interface OnPageClickListener {
        void onPageClick(int position);
    }
}
