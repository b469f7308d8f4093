package com.xy.cqbrt.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.newland.me.SimulatedReader;
import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.CardMeterMainActivity;
import com.xy.cqbrt.activity.PayResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** CardMeterPayFragment (tab 0): read the card, buy gas, pay, write the card. */
@RunWith(RobolectricTestRunner.class)
public class CardMeterPayTest extends CardTestBase {

    private CardMeterMainActivity open() throws Exception {
        return Robolectric.buildActivity(CardMeterMainActivity.class,
                new Intent().putExtra("DeviceInfo", device())).setup().get();
    }

    private boolean shows(CardMeterMainActivity a, String gasText) {
        return StandIn.waitFor(() -> gasText.equals(text(a.getWindow().getDecorView(), R.id.tv_gasDosage)));
    }

    /** Types the gas, converts it to money, confirms and pays: the order the stand-in holds. */
    private void buy(CardMeterMainActivity a, String gas) {
        ((EditText) a.findViewById(R.id.et_input_gas)).setText(gas);
        a.findViewById(R.id.bt_gas_to_money).performClick();
        assertTrue(StandIn.waitFor(() -> !text(a.getWindow().getDecorView(), R.id.tv_input_money).isEmpty()));
        a.findViewById(R.id.bt_next).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.bt_pay).performClick();
    }

    @Test
    public void buysGasAndWritesIt4442() throws Exception {
        insert4442(10, false);
        wechatInstalled();
        CardMeterMainActivity a = open();
        readerFound();
        assertTrue(shows(a, "当前卡内余量: 10m³"));
        buy(a, "5");
        assertTrue(StandIn.waitFor(() -> rows("orders").size() == 1));
        assertEquals(5, rows("orders").get(0).getInt("gasDosage"));
        paidByWechat();
        assertTrue(StandIn.waitFor(() -> gas4442() == 15));
        assertNotNull(StandIn.started(a, PayResultActivity.class));
        byte[] m = SimulatedReader.cardImage();
        byte even = 0, odd = 0;
        for (int i = 32; i < 88; i += 2) {
            even ^= m[i];
            odd ^= m[i + 1];
        }
        assertEquals(even, m[88]);
        assertEquals(odd, m[89]);
    }

    @Test
    public void buysGasAndWritesIt102() throws Exception {
        insert102(6);
        wechatInstalled();
        CardMeterMainActivity a = open();
        readerFound();
        assertTrue(shows(a, "当前卡内余量: 6m³"));
        buy(a, "5");
        assertTrue(StandIn.waitFor(() -> rows("orders").size() == 1));
        paidByWechat();
        Intent[] result = new Intent[1];
        assertTrue(StandIn.waitFor(() -> (result[0] = StandIn.started(a, PayResultActivity.class)) != null));
        assertEquals(11, result[0].getIntExtra("dosageCharge", 0));
        byte[] expected = SimulatedReader.cardImage();
        unary(expected, 11);
        assertArrayEquals(expected, SimulatedReader.cardImage());
    }

    /** The card's PSC does not match the key from its deskey: the write stops with the code's message. */
    @Test
    public void wrongPscLeavesThe4442CardAsItWas() throws Exception {
        insert4442(10, true);
        wechatInstalled();
        CardMeterMainActivity a = open();
        readerFound();
        assertTrue(shows(a, "当前卡内余量: 10m³"));
        buy(a, "5");
        assertTrue(StandIn.waitFor(() -> rows("orders").size() == 1));
        paidByWechat();
        assertTrue(toast("密码错误"));
        assertEquals(10, gas4442());
        assertNull(StandIn.started(a, PayResultActivity.class));
    }

    @Test
    public void refusesWithoutReaderCardOrRoom() throws Exception {
        CardMeterMainActivity a = open();
        a.findViewById(R.id.bt_next).performClick();
        assertTrue(toast("请连接设备"));
        readerFound();
        assertTrue(toast("无法读取卡类型"));

        insert102(498);
        wechatInstalled();
        a = open();
        readerFound();
        assertTrue(shows(a, "当前卡内余量: 498m³"));
        buy(a, "5");
        assertTrue(toast("此卡最多只能存储500方气,请重试"));
        assertTrue(rows("orders").isEmpty());
    }

    @Test
    public void wrong102CodeIsRefused() throws Exception {
        insert102(6);
        byte[] m = SimulatedReader.cardImage();
        m[0x0B] = 0x69;
        SimulatedReader.insertAt88sc102(m);
        CardMeterMainActivity a = open();
        readerFound();
        assertTrue(shows(a, "密码错误"));
        a.findViewById(R.id.bt_next).performClick();
        assertTrue(toast("请连接设备"));
    }
}
