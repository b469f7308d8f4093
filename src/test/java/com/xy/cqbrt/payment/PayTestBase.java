package com.xy.cqbrt.payment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.StandInServer;

/** Shared steps of the payment tests: a logged-in user, a bound device as the device list hands it on, the WeChat callback. */
public abstract class PayTestBase {
    static StandInServer srv;

    @Before
    public void login() throws Exception {
        srv = StandIn.loggedIn();
    }

    /** The bound device as appDeviceBindList delivers it to the device list. */
    static DeviceBindInfo device(String accountId) throws Exception {
        for (JSONObject o : srv.rows("accounts"))
            if (o.getString("id").equals(accountId))
                return new Gson().fromJson(o.toString(), DeviceBindInfo.class);
        return null;
    }

    static void wechatInstalled() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        p.signatures = new Signature[] {new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    static List<JSONObject> orders() {
        return srv.rows("orders");
    }

    /** Marks the last order paid in the stand-in and delivers what WeChat's callback delivers. */
    static void paidByWechat() throws Exception {
        srv.markPaid(orders().get(orders().size() - 1).getString("outTradeNo"));
        PayResp r = new PayResp();
        r.errCode = 0;
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get().onResp(r);
    }

    static boolean toast(String text) {
        return StandIn.waitFor(() -> ShadowToast.showedToast(text));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
