// Stand-in for the KJFrame app framework (org.kymjs.kjframe): toasts on the page in front.
package org.kymjs.kjframe.ui;

import android.app.Activity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ViewInject {
    private static WeakReference<Activity> current = new WeakReference<Activity>(null);

    public static void setCurrent(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }

    public static void toast(String msg) {
        Activity activity = current.get();
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
