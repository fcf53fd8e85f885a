// Stand-in for the InfiniteViewPager library (com.zanlabs.widget.infiniteviewpager): a wrapping ViewPager with timed auto-scroll.
package com.zanlabs.widget.infiniteviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class InfiniteViewPager extends ViewPager {

    private long autoScrollTime = 5000;
    private boolean autoScroll;
    private boolean attached;
    // Set while ViewPager's own code reads getCurrentItem() and needs the raw position.
    private boolean rawCurrentItem;
    private int lastItemCount = -1;
    private PagerAdapter observed;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            recenterIfCountChanged();
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int n = itemCount();
            if (n > 1) {
                int raw = rawItem();
                if (raw + 1 >= getAdapter().getCount()) {
                    // End of the range: jump to the same item in the middle.
                    raw = middle(n) + raw % n;
                    setCurrentItem(raw, false);
                }
                setCurrentItem(raw + 1, true);
            }
            schedule();
        }
    };

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoScrollTime(long ms) {
        autoScrollTime = ms;
    }

    public void startAutoScroll() {
        autoScroll = true;
        schedule();
    }

    /** Index into the adapter's items when the adapter is an InfinitePagerAdapter with items. */
    @Override
    public int getCurrentItem() {
        int raw = super.getCurrentItem();
        int n = itemCount();
        return rawCurrentItem || n <= 0 ? raw : raw % n;
    }

    /** Moves to an item index near the current position. */
    public void setCurrentItemIndex(int index) {
        int n = itemCount();
        int raw = rawItem();
        setCurrentItem(n <= 0 ? index : raw - raw % n + index % n);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (observed != null) {
            observed.unregisterDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
        observed = adapter instanceof InfinitePagerAdapter ? adapter : null;
        if (observed != null) {
            observed.registerDataSetObserver(dataObserver);
        }
        lastItemCount = -1;
        recenterIfCountChanged();
    }

    // ViewPager calls getCurrentItem() itself only in recomputeScrollPosition, reached from these two.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        rawCurrentItem = true;
        try {
            super.onSizeChanged(w, h, oldw, oldh);
        } finally {
            rawCurrentItem = false;
        }
    }

    @Override
    public void setPageMargin(int marginPixels) {
        rawCurrentItem = true;
        try {
            super.setPageMargin(marginPixels);
        } finally {
            rawCurrentItem = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        schedule();
        super.onDetachedFromWindow();
    }

    private void schedule() {
        removeCallbacks(tick);
        if (autoScroll && attached) {
            postDelayed(tick, autoScrollTime);
        }
    }

    private void recenterIfCountChanged() {
        int n = itemCount();
        if (n != lastItemCount) {
            lastItemCount = n;
            if (n > 1) {
                setCurrentItem(middle(n), false);
            }
        }
    }

    private int middle(int n) {
        int half = getAdapter().getCount() / 2;
        return half - half % n;
    }

    private int rawItem() {
        return super.getCurrentItem();
    }

    private int itemCount() {
        PagerAdapter adapter = getAdapter();
        return adapter instanceof InfinitePagerAdapter ? ((InfinitePagerAdapter) adapter).getItemCount() : -1;
    }
}
