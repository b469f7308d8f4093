// Stand-in for the Baidu map SDK's SDKInitializer (the real SDK cannot be had here).
// It only keeps the application context it is given; there is no map engine to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
