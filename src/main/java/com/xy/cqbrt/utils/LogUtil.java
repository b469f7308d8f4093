/*
 * Logcat wrappers. When Globals.DEBUG is set, error messages are also appended with a timestamp to
 * a log file in the external cache folder.
 */
package com.xy.cqbrt.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.Globals;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志；错误日志在调试模式下另写入 FuelGas/debug.txt
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text null for logcat.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(Context context, String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        // Only errors reach the file; debug and info messages go to logcat alone.
        if (Globals.DEBUG) {
            writeFile(tag + " " + msg);
        }
    }

    private static void writeFile(String text) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), AppConstants.CACHE_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Opened in append mode, so entries build up across runs.
            FileWriter writer = new FileWriter(new File(dir, AppConstants.CACHE_FILE), true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            writer.write(time + " " + text + "\n");
            writer.close();
        } catch (Exception e) {
            // Write failures are only printed and are never passed to the caller.
            e.printStackTrace();
        }
    }
}
