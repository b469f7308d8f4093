/*
 * Static helpers for the app version name, the display width, dp to pixel conversion and the build
 * serial.
 */
package com.xy.cqbrt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 应用版本、屏幕尺寸、设备序列号
 */
public class AppUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package yields an empty version string instead of an exception.
            return "";
        }
    }

    public static int getScreenW(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width in pixels of the default display, as reported through this activity's window
        // manager.
        return dm.widthPixels;
    }

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.5 gives 15
        // px, and 3 dp gives 5 px (4.5 rounded up).
        return (int) (dp * density + 0.5f);
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }
}
