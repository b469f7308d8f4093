/*
 * Drives the card-write screen with a purchase already recorded as a transfer row, a simulated
 * card in the reader and a discovered reader. It then checks the gas written to the card, the
 * transfer's status and the extras handed to the success screen. One case covers the success
 * screen on its own. Each write case inserts the card and builds the screen before readerFound,
 * and waits for the balance only after discovery.
 */
package com.xy.cqbrt.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.newland.me.SimulatedReader;
import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.WriteCardActivity;
import com.xy.cqbrt.activity.WriteCardSuceessActivity;
import com.xy.cqbrt.model.DeviceBindInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WriteCardActivity (圈存写卡) as CebPayActivity starts it, then WriteCardSuceessActivity. */
@RunWith(RobolectricTestRunner.class)
public class WriteCardTest extends CardTestBase {

    @Test
    public void writesThePurchasedGasAndReportsIt() throws Exception {
        // Status 0 marks the transfer as paid but not yet written; the write must turn this same
        // object's status to 1.
        JSONObject transfer = new JSONObject().put("id", 900).put("accountId", "1003").put("status", 0)
                .put("money", 1000).put("appOrderId", 901);
        rows("transfers").add(transfer);
        insert4442(10, false);
        Intent i = new Intent().putExtra("DeviceInfo", device()).putExtra("money", "1000")
                .putExtra("appOrderId", 901).putExtra("transferId", 900);
        WriteCardActivity a = Robolectric.buildActivity(WriteCardActivity.class, i).setup().get();
        // The money extra is in fen: 1000 shows as 10.0 yuan.
        assertEquals("10.0", text(a.getWindow().getDecorView(), R.id.tv_write_card_monye));
        readerFound();
        // Polled because the card is read only after discovery reports the reader; 10 is the gas
        // insert4442 stored.
        assertTrue(StandIn.waitFor(() -> "10".equals(text(a.getWindow().getDecorView(), R.id.balance_gas))));
        a.findViewById(R.id.bt_next).performClick();
        // A one-slot array lets the lambda keep the intent it found.
        Intent[] done = new Intent[1];
        assertTrue(StandIn.waitFor(() -> (done[0] = StandIn.started(a, WriteCardSuceessActivity.class)) != null));
        // gas4442 decodes the card's gas again, so the difference is what the write added.
        int bought = gas4442() - 10;
        assertTrue(bought > 1);
        assertEquals(1, transfer.getInt("status"));
        // dosageCharge is the card's total after the write: the old 10 m³ plus the added gas.
        assertEquals(10 + bought, done[0].getIntExtra("dosageCharge", 0));
        assertEquals("1000", done[0].getStringExtra("rechargeMoney"));
    }

    /** An industrial 102 card counts 10 m³ a step: 6 steps hold 60 m³, 25.20 yuan buys 10 m³, 70 m³ are reported. */
    @Test
    public void industrial102CardReportsTheGasItHolds() throws Exception {
        rows("transfers").add(new JSONObject().put("id", 900).put("accountId", "1003").put("status", 0)
                .put("money", 2520).put("appOrderId", 901));
        insert102(6);
        DeviceBindInfo d = device();
        // The bound account's icType is overridden for this case only; device() builds a new
        // object on each call.
        d.icType = 7;
        Intent i = new Intent().putExtra("DeviceInfo", d).putExtra("money", "2520")
                .putExtra("appOrderId", 901).putExtra("transferId", 900);
        WriteCardActivity a = Robolectric.buildActivity(WriteCardActivity.class, i).setup().get();
        readerFound();
        assertTrue(StandIn.waitFor(() -> "60".equals(text(a.getWindow().getDecorView(), R.id.balance_gas))));
        a.findViewById(R.id.bt_next).performClick();
        Intent[] done = new Intent[1];
        assertTrue(StandIn.waitFor(() -> (done[0] = StandIn.started(a, WriteCardSuceessActivity.class)) != null));
        assertEquals(70, done[0].getIntExtra("dosageCharge", 0));
    }

    /** A card failing its XOR check is refused; next then finds no key to write with and leaves the card. */
    @Test
    public void cardWithBadChecksumIsNotWritten() throws Exception {
        insert4442(10, false);
        // Reinserts the image with one bit of the check byte flipped and the PSC rebuilt as
        // insert4442 builds it, so only the XOR check fails.
        byte[] m = SimulatedReader.cardImage();
        m[88] ^= 1;
        SimulatedReader.insertSle4442(m, new byte[]{(byte) (0xA4 ^ SEED[2]), (byte) (0xB0 ^ SEED[1]), (byte) (0x46 ^ SEED[0])});
        Intent i = new Intent().putExtra("DeviceInfo", device()).putExtra("money", "1000")
                .putExtra("appOrderId", 901).putExtra("transferId", 900);
        WriteCardActivity a = Robolectric.buildActivity(WriteCardActivity.class, i).setup().get();
        readerFound();
        assertTrue(toast("异或校验未通过"));
        a.findViewById(R.id.bt_next).performClick();
        assertTrue(toast("密钥为空"));
        // The card still holds 10 m³ and no success screen was started, so nothing was written.
        assertEquals(10, gas4442());
        assertNull(StandIn.started(a, WriteCardSuceessActivity.class));
    }

    @Test
    public void successShowsMoneyAndCardBalance() throws Exception {
        Intent i = new Intent().putExtra("rechargeMoney", "1050").putExtra("dosageCharge", 5)
                .putExtra("deviceInformationId", 3003).putExtra("theCompanyID", 158);
        WriteCardSuceessActivity a = Robolectric.buildActivity(WriteCardSuceessActivity.class, i).setup().get();
        // rechargeMoney 1050 in fen shows as 10.5 yuan.
        assertEquals("10.5", text(a.getWindow().getDecorView(), R.id.tv_total_money));
        assertTrue(StandIn.waitFor(() -> "12.6".equals(text(a.getWindow().getDecorView(), R.id.card_money)))); // 5 m³ at 2.52
        // The title's back button finishes the screen.
        a.findViewById(R.id.ivBack_titlebar_layout).performClick();
        assertTrue(a.isFinishing());
    }
}
