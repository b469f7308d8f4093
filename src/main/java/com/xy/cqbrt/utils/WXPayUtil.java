/*
 * Two static helpers: an installed-app check by package name, which is also used for map apps, and
 * a pay request sent through the WeChat open SDK with fields the caller supplies.
 */
package com.xy.cqbrt.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * 微信支付：检查应用是否安装，发起支付请求
 */
public class WXPayUtil {

    public static boolean isAvilible(Context context, String packageName) {
        // Flag 0 returns basic info for each package visible to the app, and the list is scanned
        // for an exact name match.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo info : packages) {
                if (info.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void sendPayRequest(Context context, String appId, String partnerId, String prepayId,
                                      String packageValue, String nonceStr, String timeStamp, String sign) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        // Registers appId with the SDK on every call before sending.
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        // The boolean returned by sendReq is not checked.
        api.sendReq(req);
    }
}
