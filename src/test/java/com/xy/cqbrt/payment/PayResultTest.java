/*
 * Checks PayResultActivity's layout for a card meter, and how WXPayEntryActivity's results reach
 * the screen that started a payment, both through onResp and through a new intent carrying the
 * response bundle. Each WeChat case builds a paying screen before the callback screen, then checks
 * the toast and which screens finish.
 */
package com.xy.cqbrt.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.activity.PayResultActivity;
import com.xy.cqbrt.activity.PrepaymentActivity;
import com.xy.cqbrt.activity.SmartMeterPayActivity;
import com.xy.cqbrt.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest extends PayTestBase {

    @Test
    public void cardPayResultShowsMeterAndCardGasAndDoneFinishes() {
        // dosageCharge is an int extra and shows as the gas left on the card; with it, the balance
        // row is hidden and the bottom row is shown.
        Intent i = new Intent().putExtra("deviceNumber", "KB0003").putExtra("balance", "0").putExtra("dosageCharge", 20);
        PayResultActivity r = Robolectric.buildActivity(PayResultActivity.class, i).setup().get();
        View root = r.getWindow().getDecorView();
        assertEquals("表编号: KB0003", text(root, R.id.tv_pay_result_devNum));
        assertEquals("卡内余量: 20 m³", text(root, R.id.tv_pay_result_meter_margin));
        assertEquals(View.VISIBLE, r.findViewById(R.id.ll_pay_result_bottom).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.ll_balance).getVisibility());
        // The title's right control closes the result screen.
        r.findViewById(R.id.tvRight_title_layout).performClick();
        assertTrue(r.isFinishing());
    }

    @Test
    public void wechatResultReachesThePayingScreen() throws Exception {
        Globals.payDeviceType = 131413;
        ActivityController<SmartMeterPayActivity> c = Robolectric.buildActivity(SmartMeterPayActivity.class,
                new Intent().putExtra("DeviceInfo", device("1001"))).setup();
        SmartMeterPayActivity a = c.get();
        PayResp cancel = new PayResp();
        // errCode -2 is the WeChat SDK's cancel code; the callback screen closes while the paying
        // screen stays open.
        cancel.errCode = -2;
        WXPayEntryActivity w = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        w.onResp(cancel);
        assertTrue(toast("已取消"));
        assertTrue(w.isFinishing());
        assertTrue(!a.isFinishing());
        // Destroyed so that the prepayment screen opened next is the one the error reaches.
        c.destroy();

        Robolectric.buildActivity(PrepaymentActivity.class, new Intent().putExtra("DeviceInfo", device("1002"))).setup();
        PayResp error = new PayResp();
        // errCode -1 is the SDK's general error code.
        error.errCode = -1;
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get().onResp(error);
        assertTrue(toast("支付异常"));
    }

    /** WeChat hands a result to the callback screen that is still open: as a new intent, read like the first. */
    @Test
    public void wechatResultAsNewIntentReachesThePayingScreen() throws Exception {
        Globals.payDeviceType = 131413;
        Robolectric.buildActivity(SmartMeterPayActivity.class, new Intent().putExtra("DeviceInfo", device("1001"))).setup();
        ActivityController<WXPayEntryActivity> w = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup();
        PayResp cancel = new PayResp();
        cancel.errCode = -2;
        Bundle resp = new Bundle();
        // toBundle writes the response in the form the SDK reads back from an intent.
        cancel.toBundle(resp);
        String content = "weixin://sendresp", wechat = "com.tencent.mm";
        // Delivered to the callback screen that is already open, through onNewIntent, with message
        // extras naming the WeChat package and SDK version alongside the response.
        w.newIntent(new Intent().putExtras(resp).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, wechat)));
        assertTrue(toast("已取消"));
        assertTrue(w.get().isFinishing());
    }
}
