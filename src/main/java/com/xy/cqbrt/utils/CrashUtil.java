/*
 * Process-wide crash recorder: init() installs the singleton as the default uncaught-exception
 * handler and remembers the previous one. On a crash it writes the app version and stack trace to
 * a timestamped file in the external cache folder. It then passes the exception on to the
 * remembered handler, so normal crash handling still runs.
 */
package com.xy.cqbrt.utils;

import android.content.Context;
import android.os.Environment;

import com.xy.cqbrt.AppConstants;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常写入 FuelGas/crash-时间.txt，再交给系统默认处理
 */
public class CrashUtil implements Thread.UncaughtExceptionHandler {

    private static CrashUtil instance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashUtil() {
    }

    public static synchronized CrashUtil getInstance() {
        if (instance == null) {
            instance = new CrashUtil();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // Skipping re-registration stops a second init() from saving this object as its own
        // predecessor, which would make uncaughtException call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(ex);
        // With no earlier handler, nothing more happens after the file is written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), AppConstants.CACHE_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Names have one-second resolution, so two crashes in the same second write to the
            // same file.
            String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
            PrintWriter writer = new PrintWriter(new File(dir, "crash-" + time + ".txt"));
            writer.println("version: " + AppUtil.getVersionName(mContext));
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
