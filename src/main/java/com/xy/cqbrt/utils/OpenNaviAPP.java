/*
 * Launches an installed map app for driving directions. Each method builds that app's URI scheme
 * string and hands it to startNavi, which checks the app is installed first and shows a toast if
 * it is missing.
 */
package com.xy.cqbrt.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开第三方地图导航
 */
public class OpenNaviAPP {

    /**
     * 百度地图：当前位置为起点，设备为终点（先纬度后经度）
     */
    public static void goToBaiduMap(Context context, String originLat, String originLon, String destLat, String destLon) {
        // Both points are written latitude first, then longitude, matching the parameter order.
        String uri = "baidumap://map/direction?origin=" + originLat + "," + originLon
                + "&destination=" + destLat + "," + destLon + "&coord_type=bd09ll&mode=driving";
        startNavi(context, uri, "com.baidu.BaiduMap", "百度地图");
    }

    /**
     * 高德地图：只传终点（先经度后纬度）
     */
    public static void goToGaodeMap(Context context, String destLon, String destLat) {
        // Parameters arrive longitude first but the URI writes dlat first, so callers must keep
        // that order.
        String uri = "amapuri://route/plan/?dlat=" + destLat + "&dlon=" + destLon + "&dev=0&t=0";
        startNavi(context, uri, "com.autonavi.minimap", "高德地图");
    }

    private static void startNavi(Context context, String uri, String packageName, String appName) {
        // Installation is checked by package name through WXPayUtil.
        if (!WXPayUtil.isAvilible(context, packageName)) {
            ToastUtil.showToast(context, "您尚未安装" + appName);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Pinning the package stops another app that handles the scheme from opening instead.
            intent.setPackage(packageName);
            // Needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(context, "您尚未安装" + appName);
        }
    }
}
