// Stand-in for the FlycoTabLayout library (com.flyco.tablayout): equal-width title tabs tied to a ViewPager, with a sliding underline.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The library's class is a horizontally scrolling view whose tab widths come from attributes; this
 * stub is a plain LinearLayout that splits its width equally, so many tabs are squeezed rather
 * than scrolled.
 */
public class SlidingTabLayout extends LinearLayout {

    private final Paint underlinePaint = new Paint();
    private final float dp;
    private ViewPager viewPager;
    private int scrollPosition;
    private float scrollOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollPosition = position;
            scrollOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabs(position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        dp = getResources().getDisplayMetrics().density;
        underlinePaint.setColor(0xFF00558E);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        removeAllViews();
        // The library throws IllegalStateException when the pager or its adapter is null; here a
        // missing adapter fails with a NullPointerException in the loop below.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, (int) (10 * dp), 0, (int) (10 * dp));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(pageListener);
        scrollPosition = pager.getCurrentItem();
        scrollOffset = 0;
        updateTabs(scrollPosition);
    }

    private void updateTabs(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(i == selected ? 0xFF00558E : 0xFF5E5E5E);
            tab.setTypeface(null, i == selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() > 0) {
            // The underline follows the pager's scroll from the current tab towards the next.
            View tab = getChildAt(Math.min(scrollPosition, getChildCount() - 1));
            float left = tab.getLeft() + scrollOffset * tab.getWidth();
            canvas.drawRect(left, getHeight() - 2 * dp, left + tab.getWidth(), getHeight(), underlinePaint);
        }
    }
}
