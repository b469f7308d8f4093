/*
 * Shows short toasts from any thread, posting to the main looper when called from another thread.
 */
package com.xy.cqbrt.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短提示；在子线程调用时转到主线程显示
 */
public class ToastUtil {

    public static void showToast(Context context, int resId) {
        // getString runs on the caller's thread before any posting.
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, final String msg) {
        // Uses the application context when there is one, so the toast holds no reference to an
        // Activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Toasts need a Looper thread, hence the main-thread check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
