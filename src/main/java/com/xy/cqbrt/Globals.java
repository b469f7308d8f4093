/*
 * Holds app-wide mutable state as public static fields that any class can read or overwrite.
 * Values last only as long as the process and start from the defaults shown, and DEBUG is the one
 * constant.
 */
package com.xy.cqbrt;

import android.graphics.Bitmap;

import com.xy.cqbrt.model.UserInfo;

public class Globals {

    public static final boolean DEBUG = false;
    public static UserInfo g_userInfo;
    public static String splashInterStr = "";
    public static boolean g_showGuide = true;
    public static String currentLoc = "";
    public static boolean isDevsListChanged = false;
    public static Bitmap g_screenshot;
    public static int toMessageType = 0;
    public static String channelID = "";
    public static boolean isNeedUpgrade = false;
    public static String updateUrl = "";
    public static String outTradeNo = "";
    public static int payDeviceType = 0;

}
