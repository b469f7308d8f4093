/*
 * Runs the card-reading and card-writing tab of CardMeterMainActivity against SimulatedReader. A
 * card is inserted with helpers from CardTestBase, readerFound lets the screen read it and show
 * its balance, buy turns typed gas into money and confirms, and paidByWechat delivers the payment,
 * after which the screen writes the new balance and starts PayResultActivity. The failing cases
 * check that no result screen starts. StandIn.waitFor polls throughout, because reading, ordering
 * and writing finish after the clicks that start them.
 */
package com.xy.cqbrt.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.newland.me.SimulatedReader;
import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.activity.CardMeterMainActivity;
import com.xy.cqbrt.activity.PayResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** CardMeterPayFragment (tab 0): read the card, buy gas, pay, write the card. */
@RunWith(RobolectricTestRunner.class)
public class CardMeterPayTest extends CardTestBase {

    private CardMeterMainActivity open() throws Exception {
        return Robolectric.buildActivity(CardMeterMainActivity.class,
                new Intent().putExtra("DeviceInfo", device())).setup().get();
    }

    /**
     * tv_gasDosage shows either the balance line or a message such as a wrong code, so the whole
     * text is compared.
     */
    private boolean shows(CardMeterMainActivity a, String gasText) {
        return StandIn.waitFor(() -> gasText.equals(text(a.getWindow().getDecorView(), R.id.tv_gasDosage)));
    }

    /** Types the gas, converts it to money, confirms and pays: the order the stand-in holds. */
    private void buy(CardMeterMainActivity a, String gas) {
        ((EditText) a.findViewById(R.id.et_input_gas)).setText(gas);
        a.findViewById(R.id.bt_gas_to_money).performClick();
        assertTrue(StandIn.waitFor(() -> !text(a.getWindow().getDecorView(), R.id.tv_input_money).isEmpty()));
        a.findViewById(R.id.bt_next).performClick();
        // The confirm dialog is taken as the latest dialog right after bt_next; its bt_pay makes
        // the order, which callers poll for.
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
        // 10 on the card plus 5 bought makes 15.
        assertTrue(StandIn.waitFor(() -> gas4442() == 15));
        assertTrue(StandIn.waitFor(() -> StandIn.started(a, PayResultActivity.class) != null));
        // After the write, bytes 88 and 89 must hold the XOR of the even and of the odd bytes from
        // 32 to 87, so the write has to keep this pair in step with the data it changes.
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
        // the reader is slow to answer the write (the test holds it): the screen goes on meanwhile
        CountDownLatch held = new CountDownLatch(1), answer = new CountDownLatch(1);
        // held.await lets the payment arrive only once this thread owns the SimulatedReader class
        // lock, and the 15-second bound frees the lock even if answer is never counted down.
        Thread reader = new Thread(() -> {
            synchronized (SimulatedReader.class) {
                held.countDown();
                try {
                    answer.await(15, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        reader.start();
        held.await();
        paidByWechat();
        // While the lock is held the screen must already show the writing toast and the holder
        // must still be alive; counting down answer then lets the write finish.
        assertTrue(toast("写卡中,请稍后..."));
        assertTrue(reader.isAlive());
        answer.countDown();
        Intent[] result = new Intent[1];
        assertTrue(StandIn.waitFor(() -> (result[0] = StandIn.started(a, PayResultActivity.class)) != null));
        // 6 on the card plus 5 bought is reported as 11.
        assertEquals(11, result[0].getIntExtra("dosageCharge", 0));
        // Applying unary for 11 to a copy of the written image must change nothing, so the card
        // has to hold exactly what unary gives for 11.
        byte[] expected = SimulatedReader.cardImage();
        unary(expected, 11);
        assertArrayEquals(expected, SimulatedReader.cardImage());
    }

    /** An industrial 102 card counts 10 m³ a step: 6 steps hold 60 m³, 10 m³ bought make 70, and 70 are reported. */
    @Test
    public void industrial102CardReportsTheGasItHolds() throws Exception {
        insert102(6);
        wechatInstalled();
        DeviceBindInfo d = device();
        d.icType = 7;
        CardMeterMainActivity a = Robolectric.buildActivity(CardMeterMainActivity.class,
                new Intent().putExtra("DeviceInfo", d)).setup().get();
        readerFound();
        assertTrue(shows(a, "当前卡内余量: 60m³"));
        buy(a, "10");
        assertTrue(StandIn.waitFor(() -> rows("orders").size() == 1));
        paidByWechat();
        Intent[] result = new Intent[1];
        assertTrue(StandIn.waitFor(() -> (result[0] = StandIn.started(a, PayResultActivity.class)) != null));
        assertEquals(70, result[0].getIntExtra("dosageCharge", 0));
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
        // The code's message appears as a toast, the balance stays at 10 and no result screen
        // starts.
        assertTrue(toast("密码错误"));
        assertEquals(10, gas4442());
        assertNull(StandIn.started(a, PayResultActivity.class));
    }

    /** The card is pulled out while the user pays: the write of either card says it failed. */
    @Test
    public void cardPulledOncePaidIsReported() throws Exception {
        wechatInstalled();
        // Both card types run in one test, so the order count is taken before each buy, and the
        // controller is destroyed at the end of each round so the earlier screen is gone before
        // the next.
        for (int type : new int[]{4442, 102}) {
            if (type == 4442)
                insert4442(10, false);
            else
                insert102(6);
            ActivityController<CardMeterMainActivity> c = Robolectric.buildActivity(CardMeterMainActivity.class,
                    new Intent().putExtra("DeviceInfo", device())).setup();
            CardMeterMainActivity a = c.get();
            readerFound();
            assertTrue(shows(a, type == 4442 ? "当前卡内余量: 10m³" : "当前卡内余量: 6m³"));
            int orders = rows("orders").size();
            buy(a, "5");
            assertTrue(StandIn.waitFor(() -> rows("orders").size() == orders + 1));
            // Removing the card after the order but before payment makes the write fail, and the
            // failure is shown in tv_gasDosage.
            SimulatedReader.removeCard();
            paidByWechat();
            assertTrue(shows(a, "写卡失败"));
            assertNull(StandIn.started(a, PayResultActivity.class));
            c.pause().stop().destroy();
        }
    }

    @Test
    public void refusesWithoutReaderCardOrRoom() throws Exception {
        // Before readerFound, bt_next refuses for lack of a device; once a reader appears with no
        // card in it, the card type cannot be read.
        CardMeterMainActivity a = open();
        a.findViewById(R.id.bt_next).performClick();
        assertTrue(toast("请连接设备"));
        readerFound();
        assertTrue(toast("无法读取卡类型"));

        // 498 m³ plus 5 would pass the 500 limit named in the toast, so the purchase is refused
        // before any order is made.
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
        // Changing one byte of the 102 image and inserting it again makes the read report a wrong
        // code; bt_next then answers as it does with no reader.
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
