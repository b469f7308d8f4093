/*
 * Holds the application context in a static field for code that has no context of its own; init
 * must run before getInstance.
 */
package com.sollanex.tkb.btjar.utils;

import android.content.Context;

/**
 * 全局上下文，需在 Application 中调用 init 初始化
 */
public class AppContextUtil {
    private static Context mContext;

    public static void init(Context ctx) {
        // Keeps the application context rather than the one passed in, so no Activity is held.
        mContext = ctx.getApplicationContext();
    }

    /**
     * 未初始化时抛出 IllegalStateException
     */
    public static Context getInstance() {
        if (mContext == null) {
            throw new IllegalStateException("未初始化上下文对象,请在Appcation中初始化AppContextUtil对象");
        }
        return mContext;
    }
}
