// Stand-in for the Alipay SDK's AuthTask (account authorisation through the Alipay app, which cannot be
// had here). Every authorisation ends as cancelled by the user: resultStatus "6001", empty result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {

    private final Activity mActivity;

    public AuthTask(Activity activity) {
        mActivity = activity;
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        return PayTask.cancelled();
    }
}
