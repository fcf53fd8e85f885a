// Stand-in for the SweetAlertDialog library (cn.pedant.SweetAlert): a dialog with a type icon, title, content, progress and two buttons.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {

    /**
     * The library also defines NORMAL_TYPE (0) and CUSTOM_IMAGE_TYPE (4); this stub leaves them
     * out, and changeAlertType hides the icon for any type not listed here.
     */
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    private final float dp;
    private final ProgressBar progressBar;
    private final TextView glyph, titleView, contentView;
    private final Button cancelButton, confirmButton;
    private OnSweetClickListener cancelListener, confirmListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public class ProgressHelper {
        /**
         * The library's helper drives a spinning progress wheel and has many more setters; this
         * stub only turns the horizontal bar determinate and sets a fraction of its 1000 steps.
         */
        public void setInstantProgress(float progress) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress((int) (progress * progressBar.getMax())); // the bar clamps to 0..max
        }
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * dp);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth((int) (260 * dp));
        root.setBackgroundColor(Color.WHITE);

        // icon area: progress bar for PROGRESS_TYPE, a ringed glyph otherwise
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(1000);
        root.addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        glyph = new TextView(context);
        glyph.setGravity(Gravity.CENTER);
        glyph.setTextSize(36);
        root.addView(glyph, new LinearLayout.LayoutParams((int) (64 * dp), (int) (64 * dp)));

        titleView = label(context, 20, 0xFF575757);
        root.addView(titleView);
        contentView = label(context, 15, 0xFF797979);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        buttons.setPadding(0, pad / 2, 0, 0);
        cancelButton = button(context, "取消", 0xFFAAAAAA);
        confirmButton = button(context, "确定", 0xFF8CD4F5);
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        root.addView(buttons);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSweetClickListener listener = v == confirmButton ? confirmListener : cancelListener;
                if (listener != null) {
                    listener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        };
        cancelButton.setOnClickListener(click);
        confirmButton.setOnClickListener(click);
        setContentView(root);

        changeAlertType(alertType);
        toggle(titleView, false).toggle(contentView, false).toggle(cancelButton, false);
        toggle(confirmButton, alertType != PROGRESS_TYPE);
    }

    private TextView label(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setPadding(0, (int) (8 * dp), 0, 0);
        return view;
    }

    private Button button(Context context, String text, int color) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.rightMargin = (int) (6 * dp);
        button.setLayoutParams(params);
        return button;
    }

    public SweetAlertDialog changeAlertType(int alertType) {
        progressBar.setIndeterminate(true);
        toggle(progressBar, alertType == PROGRESS_TYPE);
        int color;
        String mark;
        switch (alertType) {
            case WARNING_TYPE: color = 0xFFF8BB86; mark = "!"; break;
            case ERROR_TYPE: color = 0xFFF27474; mark = "×"; break;
            case SUCCESS_TYPE: color = 0xFFA5DC86; mark = "✓"; break;
            default: return toggle(glyph, false);
        }
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke((int) (3 * dp), color);
        glyph.setBackground(ring);
        glyph.setTextColor(color);
        glyph.setText(mark);
        return toggle(glyph, true);
    }

    private SweetAlertDialog toggle(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return toggle(titleView, !TextUtils.isEmpty(text));
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        return toggle(contentView, !TextUtils.isEmpty(text));
    }

    public SweetAlertDialog showContentText(boolean show) {
        return toggle(contentView, show);
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        return toggle(cancelButton, show);
    }

    public SweetAlertDialog showConfirmButton(boolean show) {
        return toggle(confirmButton, show);
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public void setCancel(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Builds a new helper on each call, unlike the library, which keeps one helper per dialog;
     * here every helper drives the same bar.
     */
    public ProgressHelper getProgressHelper() {
        return new ProgressHelper();
    }

    /**
     * Unlike the library, which plays a closing animation before the dialog goes, this stub
     * dismisses at once.
     */
    public void dismissWithAnimation() {
        dismiss();
    }
}
