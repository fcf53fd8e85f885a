// Stand-in for the KJFrame app framework (org.kymjs.kjframe): dp to pixels.
package org.kymjs.kjframe.utils;

import android.content.Context;

public class DensityUtils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
