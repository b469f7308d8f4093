// Stand-in for the Alipay SDK's PayTask (billing; the real SDK and Alipay app cannot be had here).
// Every payment ends unpaid, as when the user cancels in Alipay: resultStatus "6001", with the
// result map keys the real SDK returns (resultStatus, result, memo).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return cancelled();
    }

    public String getVersion() {
        return "stand-in";
    }

    static Map<String, String> cancelled() {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
