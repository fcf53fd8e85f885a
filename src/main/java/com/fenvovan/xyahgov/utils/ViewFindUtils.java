package com.fenvovan.xyahgov.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewFindUtils {

    public static View find(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * Looks the child up once and keeps it in the row view's tag, so recycled rows skip the search.
     */
    @SuppressWarnings("unchecked")
    public static View hold(View view, int id) {
        // The view's tag must be unused or hold this SparseArray; any other tag type throws
        // ClassCastException.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        // A child that is not found stays null, so it is searched for again on every call.
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return child;
    }
}
