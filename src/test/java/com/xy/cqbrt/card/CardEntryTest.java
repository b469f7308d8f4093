/*
 * Covers the screens that lead into the card pay flow, each built with a DeviceInfo extra from
 * CardTestBase.device(). The bank recharge screen stores an order and starts CebPayActivity, the
 * preload and history screens start CardMeterMainActivity with the same device, and
 * CardMeterPayDialog turns gas into money and reports through its callback. Orders made on the
 * server are read back with rows("orders").
 */
package com.xy.cqbrt.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.CardMeterMainActivity;
import com.xy.cqbrt.activity.CardMeterPayHistoryActivity;
import com.xy.cqbrt.activity.CardMeterPreloadPayActivity;
import com.xy.cqbrt.activity.CardMeterRechargeActivity;
import com.xy.cqbrt.activity.CebPayActivity;
import com.xy.cqbrt.activity.RechargeDetailsActivity;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.view.CardMeterPayDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The screens that lead to the card screens: bank recharge, recent purchases, gas preload; the pay dialog. */
@RunWith(RobolectricTestRunner.class)
public class CardEntryTest extends CardTestBase {

    /**
     * Each screen here reads the device from the DeviceInfo extra, so every build gets a new
     * intent carrying it.
     */
    private static Intent withDevice() throws Exception {
        return new Intent().putExtra("DeviceInfo", device());
    }

    @Test
    public void rechargeOrdersThroughTheBankAndOpensDetails() throws Exception {
        CardMeterRechargeActivity a = Robolectric.buildActivity(CardMeterRechargeActivity.class, withDevice()).setup().get();
        ((EditText) a.findViewById(R.id.et_moeny)).setText("50");
        Thread.sleep(1000); // the button ignores a tap within a second of the last (ViewsClickUtils)
        a.findViewById(R.id.bt_next).performClick();
        // A one-element array lets the polling lambda keep the started intent, as a lambda cannot
        // assign a local variable.
        Intent[] ceb = new Intent[1];
        assertTrue(StandIn.waitFor(() -> (ceb[0] = StandIn.started(a, CebPayActivity.class)) != null));
        // The bank page is opened for the order just stored: its id goes as appOrderId, and the
        // typed 50 is stored as money 5000, a factor of 100.
        assertEquals(rows("orders").get(0).getInt("id"), ceb[0].getIntExtra("appOrderId", -1));
        assertEquals(5000, rows("orders").get(0).getInt("money"));
        assertNotNull(ceb[0].getStringExtra("cebUrl"));
        // The details row starts RechargeDetailsActivity at once, so it is checked without
        // polling.
        a.findViewById(R.id.cl_details).performClick();
        assertNotNull(StandIn.started(a, RechargeDetailsActivity.class));
    }

    /** A preset amount pays the way the button does for the card meter's pay type. */
    @Test
    public void presetAmountOrdersWithTheDevicesPayType() throws Exception {
        // The pay type is set before the screen is built; the preset at adapter position 1 then
        // gives an order of 5000 with rechargeType 2.
        Globals.payDeviceType = 131412;
        CardMeterRechargeActivity a = Robolectric.buildActivity(CardMeterRechargeActivity.class, withDevice()).setup().get();
        Thread.sleep(1000); // the button ignores a tap within a second of the last (ViewsClickUtils)
        ((RecyclerView) a.findViewById(R.id.rv_recharge)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(StandIn.waitFor(() -> StandIn.started(a, CebPayActivity.class) != null));
        assertEquals(5000, rows("orders").get(0).getInt("money"));
        assertEquals(2, rows("orders").get(0).getInt("rechargeType"));
    }

    /** Both screens started the pay fragment as if it were an activity: they start its host with the device. */
    @Test
    public void preloadAndHistoryOpenTheCardScreen() throws Exception {
        CardMeterPreloadPayActivity p = Robolectric.buildActivity(CardMeterPreloadPayActivity.class, withDevice()).setup().get();
        ((EditText) p.findViewById(R.id.et_card_meter_dosage_add)).setText("5");
        p.findViewById(R.id.bt_pay_card_meter).performClick();
        Intent[] main = new Intent[1];
        // Paying must pass the shown money text unchanged as the money extra, together with the
        // same device and card number 00001234, and finish the preload screen.
        assertTrue(StandIn.waitFor(() -> (main[0] = StandIn.started(p, CardMeterMainActivity.class)) != null));
        assertEquals("12.6", ((TextView) p.findViewById(R.id.tv_card_meter_money_add)).getText().toString()); // 5 m³ at 2.52
        assertEquals("12.6", main[0].getStringExtra("money"));
        assertEquals("00001234", ((DeviceBindInfo) main[0].getSerializableExtra("DeviceInfo")).cardNumber);
        assertTrue(p.isFinishing());

        CardMeterPayHistoryActivity h = Robolectric.buildActivity(CardMeterPayHistoryActivity.class, withDevice()).setup().get();
        // The history screen's next button starts CardMeterMainActivity at once with the same
        // device, so no polling is needed.
        h.findViewById(R.id.bt_card_meter_pay_detail_next).performClick();
        Intent i = StandIn.started(h, CardMeterMainActivity.class);
        assertEquals("00001234", ((DeviceBindInfo) i.getSerializableExtra("DeviceInfo")).cardNumber);
    }

    @Test
    public void payDialogConvertsGasAndHandsOnThePayment() throws Exception {
        // A plain Activity hosts the dialog, so it runs without any card screen; calls records
        // each callback in order.
        Activity a = Robolectric.setupActivity(Activity.class);
        List<String> calls = new ArrayList<>();
        CardMeterPayDialog d = new CardMeterPayDialog(a, new CardMeterPayDialog.CardMeterActionInterface() {
            public void getDosage(String dosage) {
                calls.add("gas " + dosage);
            }

            public void pay(String money) {
                calls.add("pay " + money);
            }

            public void onError(String msg) {
                calls.add("error " + msg);
            }
        }, device());
        d.show();
        ((EditText) d.findViewById(R.id.et_dosage)).setText("5");
        // The progress button asks for the money. Once tv_money_pay is filled, the latest dialog
        // is the confirm dialog, and its bt_pay must cause exactly getDosage with 5, then pay with
        // the shown amount, and no onError.
        d.findViewById(R.id.cpb_progress_pay).performClick();
        assertTrue(StandIn.waitFor(() -> !((TextView) d.findViewById(R.id.tv_money_pay)).getText().toString().isEmpty()));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.bt_pay).performClick();
        String money = ((TextView) d.findViewById(R.id.tv_money_pay)).getText().toString();
        assertEquals("[gas 5, pay " + money + "]", calls.toString());
    }
}
