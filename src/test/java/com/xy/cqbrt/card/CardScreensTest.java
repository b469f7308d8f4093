/*
 * Opens the card meter's main screen for account 1003 and checks its two tabs. The title's right
 * button leads to the transfer records, and the user id travels with it. That records screen is
 * then loaded twice: first with no transfer rows, expecting the empty-records toast, then after a
 * row is added, expecting one list item.
 */
package com.xy.cqbrt.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.AgentRechargeRecordActivity;
import com.xy.cqbrt.activity.CardMeterMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** CardMeterMainActivity's tabs and its 圈存记录 screen. */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest extends CardTestBase {

    @Test
    public void tabsAndTransferRecords() throws Exception {
        CardMeterMainActivity a = Robolectric.buildActivity(CardMeterMainActivity.class,
                new Intent().putExtra("DeviceInfo", device())).setup().get();
        assertEquals(2, ((TabLayout) a.findViewById(R.id.tablayout)).getTabCount());
        a.findViewById(R.id.tvRight_title_layout).performClick();
        Intent i = StandIn.started(a, AgentRechargeRecordActivity.class);
        assertNotNull(i);
        assertEquals("2003", i.getStringExtra("userId"));

        // Built before any transfer row exists, so the load finds nothing.
        Robolectric.buildActivity(AgentRechargeRecordActivity.class, i).setup();
        assertTrue(toast("暂无记录"));

        // The row carries the same userId as the intent, so a freshly built records screen can
        // return it.
        rows("transfers").add(new JSONObject().put("id", 900).put("accountId", "1003").put("status", 1)
                .put("money", 1000).put("appOrderId", 901).put("userId", 2003));
        AgentRechargeRecordActivity r = Robolectric.buildActivity(AgentRechargeRecordActivity.class, i).setup().get();
        RecyclerView list = r.findViewById(R.id.recycler);
        // The list fills after an asynchronous load, so it is polled instead of read once.
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getItemCount() == 1));
    }
}
