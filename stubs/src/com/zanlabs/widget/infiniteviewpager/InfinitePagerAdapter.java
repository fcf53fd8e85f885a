// Stand-in for the InfiniteViewPager library (com.zanlabs.widget.infiniteviewpager): an adapter whose pages wrap round its items.
package com.zanlabs.widget.infiniteviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class InfinitePagerAdapter extends PagerAdapter {

    /** Number of times the items repeat across the pager's positions. */
    static final int LOOPS = 2000;

    private final ArrayList<View> recycled = new ArrayList<>();

    /** position is an item index, 0 to getItemCount() - 1. */
    public abstract View getView(int position, View convertView, ViewGroup container);

    public abstract int getItemCount();

    @Override
    public int getCount() {
        int n = getItemCount();
        // A single item does not wrap, so it cannot be swiped away from.
        return n <= 1 ? n : n * LOOPS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
        View view = getView(position % getItemCount(), convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycled.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is rebuilt after notifyDataSetChanged.
        return POSITION_NONE;
    }
}
