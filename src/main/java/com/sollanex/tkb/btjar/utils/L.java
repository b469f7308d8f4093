/*
 * Writes all logging at error level under one tag, with an optional caller tag.
 */
package com.sollanex.tkb.btjar.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志工具
 */
public class L {
    private static final String TAG = "btjar";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * tag 为空时使用默认 tag
     */
    public static void e(String tag, String msg) {
        // A null or empty tag falls back to the default tag.
        Log.e(TextUtils.isEmpty(tag) ? TAG : tag, msg);
    }
}
