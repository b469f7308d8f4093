/*
 * Covers SmartMeterPayActivity for account 1001 with payDeviceType 131413: the account shown,
 * amount checks against the arrears, the confirm dialog, and an order left unpaid without WeChat
 * or paid through paidByWechat. pay fills in the amount and taps pay. confirm only fits after a
 * pay of 20 yuan, since it asserts that the dialog shows 20.
 */
package com.xy.cqbrt.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.PayResultActivity;
import com.xy.cqbrt.activity.SmartMeterPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SmartMeterPayTest extends PayTestBase {

    private SmartMeterPayActivity open() throws Exception {
        Globals.payDeviceType = 131413;
        Intent i = new Intent().putExtra("DeviceInfo", device("1001"));
        return Robolectric.buildActivity(SmartMeterPayActivity.class, i).setup().get();
    }

    private void pay(SmartMeterPayActivity a, String yuan) {
        ((EditText) a.findViewById(R.id.et_far_meter_money_add)).setText(yuan);
        a.findViewById(R.id.bt_pay_far_meter).performClick();
    }

    private void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("实收: 20元", text(d.getWindow().getDecorView(), R.id.tv_money_final));
        d.findViewById(R.id.bt_pay).performClick();
    }

    @Test
    public void showsAccountAndRefusesEmptyOrBelowArrears() throws Exception {
        SmartMeterPayActivity a = open();
        assertEquals("张三", text(a.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("-12.5", text(a.getWindow().getDecorView(), R.id.tvMoneyTotal));
        pay(a, "");
        assertTrue(toast("请输入金额"));
        // 12 is below the 12.5 owed, so no confirm dialog appears.
        pay(a, "12");
        assertTrue(toast("至少要抵扣欠费"));
        assertEquals(null, ShadowDialog.getLatestDialog());
        // 13 covers the arrears, and the dialog shows the amount as entered.
        pay(a, "13");
        assertEquals("实收: 13元", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_money_final));
    }

    @Test
    public void orderWithoutWechatStaysUnpaid() throws Exception {
        SmartMeterPayActivity a = open();
        pay(a, "20");
        confirm();
        assertTrue(toast("请先安装微信"));
        // 20 yuan becomes 2000 fen, and the order stays at state 0.
        assertEquals(2000, orders().get(0).getInt("money"));
        assertEquals(0, orders().get(0).getInt("state"));
    }

    @Test
    public void paidShowsNewBalance() throws Exception {
        wechatInstalled();
        SmartMeterPayActivity a = open();
        pay(a, "20");
        confirm();
        assertTrue(toast("正在支付..."));
        paidByWechat();
        assertTrue(toast("支付成功"));
        Intent r = StandIn.started(a, PayResultActivity.class);
        assertNotNull(r);
        PayResultActivity p = Robolectric.buildActivity(PayResultActivity.class, r).setup().get();
        // -12.5 plus the 20 paid gives 7.5, stored as 750 fen in the account row.
        assertEquals("7.5", text(p.getWindow().getDecorView(), R.id.tv_pay_result_meter_balance));
        assertEquals(750, srv.rows("accounts").get(0).getInt("balance"));
    }
}
