package com.fenvovan.xyahgov.utils;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Config {
    /** The server's releaseDate form. */
    public static final SimpleDateFormat DETAIL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /** The date shown in list rows. */
    public static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /** The app's folder on external storage. */
    public static final String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xyahgov";
}
