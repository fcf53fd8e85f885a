/*
 * Hands a local file to another app for viewing, taking the MIME type from the file name's
 * extension.
 */
package com.fenvovan.xyahgov.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import org.kymjs.kjframe.ui.ViewInject;

import java.io.File;

public class DisplayUtils {

    /**
     * Offers the file to the apps that can view its type.
     */
    public static void openWithOtherApp(Context context, File file) {
        // For example, /sdcard/a/Report.PDF gives "pdf" and then "application/pdf"; a name without
        // an extension gives no type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ViewInject.toast("没有可以打开此文件的应用");
        }
    }
}
