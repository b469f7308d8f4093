/*
 * Exercises the agent recharge tab of CardMeterMainActivity, opened with the device from
 * CardTestBase. Gas typed into et_gas is converted to money, paying makes one order on the server,
 * and WeChat's result decides whether the screen closes. orderFor carries each test up to that
 * order; wechatInstalled and paidByWechat from the base class set up and deliver the payment.
 */
package com.xy.cqbrt.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.CardMeterMainActivity;
import com.xy.cqbrt.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AgentRechargeFragment (tab 1): gas to money, an order with rechargeType 2, WeChat pay, result. */
@RunWith(RobolectricTestRunner.class)
public class AgentRechargeTest extends CardTestBase {

    /**
     * Polls for tv_money because the conversion answer comes after the click, then for exactly one
     * order so the tests can read rows("orders").get(0).
     */
    private CardMeterMainActivity orderFor(String gas) throws Exception {
        CardMeterMainActivity a = Robolectric.buildActivity(CardMeterMainActivity.class,
                new Intent().putExtra("DeviceInfo", device())).setup().get();
        ((EditText) a.findViewById(R.id.et_gas)).setText(gas);
        a.findViewById(R.id.bt_switch).performClick();
        assertTrue(StandIn.waitFor(() -> !text(a.getWindow().getDecorView(), R.id.tv_money).isEmpty()));
        a.findViewById(R.id.bt_pay).performClick();
        assertTrue(StandIn.waitFor(() -> rows("orders").size() == 1));
        return a;
    }

    @Test
    public void paidOrderClosesTheScreen() throws Exception {
        wechatInstalled();
        CardMeterMainActivity a = orderFor("20");
        JSONObject o = rows("orders").get(0);
        assertEquals(2, o.getInt("rechargeType"));
        // A paid order shows the success toast, finishes the screen and leaves one row in
        // transfers.
        paidByWechat();
        assertTrue(toast("支付成功"));
        assertTrue(a.isFinishing());
        assertEquals(1, rows("transfers").size());
    }

    @Test
    public void withoutWechatTheOrderStaysUnpaid() throws Exception {
        // Without wechatInstalled the order is still written, but it stays in state 0 and the
        // screen stays open.
        CardMeterMainActivity a = orderFor("20");
        assertTrue(toast("请先安装微信"));
        assertEquals(0, rows("orders").get(0).getInt("state"));
        assertTrue(!a.isFinishing());
    }

    /** WeChat's callback comes under the agent action while this screen has made no order of its own. */
    @Test
    public void payResultWithoutAnOrderIsRefused() throws Exception {
        CardMeterMainActivity a = Robolectric.buildActivity(CardMeterMainActivity.class,
                new Intent().putExtra("DeviceInfo", device())).setup().get();
        // Sets the pay device type by hand before a successful PayResp reaches WXPayEntryActivity;
        // as this screen made no order, the result is refused with its error toast and the screen
        // is not finished.
        Globals.payDeviceType = 131415;
        PayResp r = new PayResp();
        r.errCode = 0;
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get().onResp(r);
        assertTrue(toast("流水单号错误"));
        assertTrue(!a.isFinishing());
    }
}
