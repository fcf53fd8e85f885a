// Stand-in for the InfiniteViewPager library (com.zanlabs.widget.infiniteviewpager): a row of dots marking the pager's current item.
package com.zanlabs.widget.infiniteviewpager.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.zanlabs.widget.infiniteviewpager.InfinitePagerAdapter;
import com.zanlabs.widget.infiniteviewpager.InfiniteViewPager;

public class CirclePageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private PagerAdapter adapter;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager pager, int initialPosition) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            adapter.unregisterDataSetObserver(dataObserver);
        }
        viewPager = pager;
        adapter = pager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have an adapter");
        }
        adapter.registerDataSetObserver(dataObserver);
        pager.addOnPageChangeListener(pageListener);
        if (adapter.getCount() > 0) {
            if (pager instanceof InfiniteViewPager) {
                ((InfiniteViewPager) pager).setCurrentItemIndex(initialPosition);
            } else {
                pager.setCurrentItem(initialPosition);
            }
        }
        requestLayout();
        invalidate();
    }

    private int dotCount() {
        if (adapter == null) {
            return 0;
        }
        return adapter instanceof InfinitePagerAdapter ? ((InfinitePagerAdapter) adapter).getItemCount() : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (getPaddingLeft() + getPaddingRight() + 4 * radius * dotCount());
        int height = (int) (getPaddingTop() + getPaddingBottom() + 4 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dot colours, radius and spacing are fixed in this stub; the library's indicator takes
        // its fill, page and stroke colours and radius from XML attributes, which are not read
        // here.
        int n = dotCount();
        if (n == 0) {
            return;
        }
        // An InfiniteViewPager already reports an item index; % n maps a plain pager's position.
        int current = viewPager.getCurrentItem() % n;
        float step = 4 * radius;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (n - 1) * step) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < n; i++, x += step) {
            // The current dot is filled white, the others translucent white.
            paint.setColor(i == current ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
