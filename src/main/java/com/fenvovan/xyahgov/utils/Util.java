/*
 * Static helpers shared by pages, with no state kept between calls: hashing through KJFrame, form
 * and list layout aids, turning a failed request body into a message, and file name and size
 * checks.
 */
package com.fenvovan.xyahgov.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.kymjs.kjframe.utils.CipherUtils;

import java.util.Locale;

public class Util {

    public static String MD5(String string) {
        return CipherUtils.md5(string);
    }

    /**
     * Enables the button while both fields hold text.
     */
    public static TextWatcher getTextWatcher(final EditText field, final EditText other, final View button) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks both fields on every change, so one watcher can be added to each field
                // and the button follows whichever field changed.
                button.setEnabled(field.getText().length() > 0 && other.getText().length() > 0);
            }
        };
    }

    /**
     * Gives a ListView inside a ScrollView the height of all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Rows may be as wide as the list currently is; before the list is laid out, that width is
        // 0.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // An UNSPECIFIED height lets each row report its full height.
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 40px with 2px dividers give 120 + 2×2 = 124,
        // and an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * The message of a JSON answer when it has one, else a plain sentence.
     */
    public static String failMessage(String strMsg) {
        try {
            JSONObject object = JSON.parseObject(strMsg);
            // A JSON body without "message", a body that is not JSON, or a parse error all end at
            // the default sentence below.
            if (object != null && object.getString("message") != null) {
                return object.getString("message");
            }
        } catch (RuntimeException e) {
            // not a JSON answer
        }
        return "请求失败，请检查网络后再试";
    }

    public static boolean isImage(String path) {
        // Only the last extension counts, and case is ignored: "a.JPG" is an image, "a.jpg.txt" is
        // not.
        return path != null && path.toLowerCase(Locale.ROOT).matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)$");
    }

    /**
     * A byte count in the largest fitting unit, such as "1.2MB".
     */
    public static String getFileLength(long length) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = length;
        int unit = 0;
        // The loop stops at GB, so terabyte counts show as thousands of GB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // 500 gives "500B" with no decimal, 1536 gives "1.5KB", and 1258291 gives "1.2MB".
        return unit == 0 ? length + "B" : String.format(Locale.ROOT, "%.1f%s", size, units[unit]);
    }
}
