// Stand-in for the DynamicBox library (mehdi.sakout.dynamicbox): loading, exception and custom layouts over a view.
package mehdi.sakout.dynamicbox;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

public class DynamicBox {

    private static final String DEFAULT_MESSAGE = "加载失败，点击重试";

    private final FrameLayout frame;
    private final View loadingLayout;
    private final View exceptionLayout;
    private final TextView messageView;
    private final HashMap<String, View> customViews = new HashMap<>();
    private View.OnClickListener clickListener;

    public DynamicBox(Context context, View target) {
        frame = new FrameLayout(context);
        // The frame takes the target's place in its parent; the target stays its first child.
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(frame, index, lp);
        }
        frame.addView(target, -1, -1);
        loadingLayout = column(context, new ProgressBar(context), text(context, "正在加载…"));
        messageView = text(context, DEFAULT_MESSAGE);
        exceptionLayout = column(context, messageView);
        exceptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        hideAll();
    }

    public void addCustomView(View view, String tag) {
        customViews.put(tag, view);
        frame.addView(view, -1, -1);
        view.setVisibility(View.GONE);
    }

    public void showCustomView(String tag) {
        show(customViews.get(tag));
    }

    public void showLoadingLayout() {
        show(loadingLayout);
    }

    public void showExceptionLayout() {
        show(exceptionLayout);
    }

    public void hideAll() {
        show(null);
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /** Kept until the box shows something other than the exception layout. */
    public void setOtherExceptionMessage(String message) {
        messageView.setText(message);
    }

    // null shows only the target.
    private void show(View shown) {
        frame.getChildAt(0).setVisibility(shown == null ? View.VISIBLE : View.INVISIBLE);
        for (int i = 1; i < frame.getChildCount(); i++) {
            View layout = frame.getChildAt(i);
            layout.setVisibility(layout == shown ? View.VISIBLE : View.GONE);
        }
        if (shown != exceptionLayout) {
            messageView.setText(DEFAULT_MESSAGE);
        }
    }

    private View column(Context context, View... children) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        for (View child : children) {
            layout.addView(child);
        }
        frame.addView(layout, -1, -1);
        return layout;
    }

    private static TextView text(Context context, String s) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setPadding(20, 20, 20, 20);
        return tv;
    }
}
