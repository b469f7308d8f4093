/*
 * Tests the gas record list, the record detail, the statistics screen and the record cell, each
 * under Robolectric. Each screen is started with the intent extra that device builds from an
 * accounts row of the server store. server is static and is set by login1, which MessagesTest also
 * calls. list forces measure and layout on a RecyclerView until it has the expected number of
 * child views, and settle lets queued main-looper work run. Checks compare whole rendered strings,
 * so a change in label or number format fails them.
 */
package com.xy.cqbrt.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.GasRecordDetailActivity;
import com.xy.cqbrt.activity.GasRecordListActivity;
import com.xy.cqbrt.activity.StatisticsActivity;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.network.VolleyRequest;

import backend.StandInServer;

import java.lang.reflect.Field;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gas records, the record detail and the statistics, started as the device list starts them. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * Static so MessagesTest can read the same store; login1 replaces it before every test.
     */
    static StandInServer server;

    @Before
    public void login() throws Exception {
        login1();
    }

    /** A logged-in seed user (the token the stand-in expects, in the prefs the app reads). */
    static void login1() throws Exception {
        // Static so MessagesTest's @Before can reuse the same login.
        server = StandIn.loggedIn();
    }


    /** The device list's extra: the bound account as appDeviceBindList delivers it. */
    static Intent device(Class<?> cls, String accountId) throws Exception {
        for (JSONObject o : server.rows("accounts"))
            if (o.getString("id").equals(accountId))
                return new Intent(RuntimeEnvironment.getApplication(), cls)
                        .putExtra("DeviceInfo", new Gson().fromJson(o.toString(), DeviceBindInfo.class));
        // An unknown account id fails the test, with the id as the message.
        throw new AssertionError(accountId);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static RecyclerView list(Activity a, int id, int rows) {
        RecyclerView rv = a.findViewById(id);
        assertTrue(StandIn.waitFor(() -> {
            // The width is exact and the height is at most 4000, so there is room for every row. A
            // RecyclerView only creates child views for rows that fit in its laid-out height.
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            rv.layout(0, 0, 480, 4000);
            // getChildCount counts laid-out views, including any header view, so callers pass
            // header plus records.
            return rv.getChildCount() == rows;
        }));
        return rv;
    }

    /** Runs the main looper a while (two seconds of its clock). */
    static void settle() {
        // The counter makes the condition true on its 21st poll; the result is ignored, because
        // only the time the polls take matters.
        int[] n = {0};
        StandIn.waitFor(() -> ++n[0] > 20);
    }

    @Test
    public void recordListShowsTheDeviceAndItsRecordsAndARowOpensItsDetail() throws Exception {
        GasRecordListActivity a = Robolectric.buildActivity(GasRecordListActivity.class,
                device(GasRecordListActivity.class, "1003")).setup().get();
        // Name and device number come from the intent extra, not from a server call.
        assertEquals("王五", text(a, R.id.tv_name));
        assertEquals("KB0003", text(a, R.id.tv_deviceNum));
        // Child 0 is the single record row, laid out by list.
        View row = list(a, R.id.recycler_gas_record, 1).getChildAt(0);
        assertEquals("金额: 252.0元", ((TextView) row.findViewById(R.id.tv_record_normal_money)).getText().toString());
        assertEquals("气量: 100 m³", ((TextView) row.findViewById(R.id.tv_record_normal_dosage)).getText().toString());

        row.performClick();
        // The test needs the detail intent that the row click started, and builds the detail
        // activity from it.
        Intent detail = StandIn.started(a, GasRecordDetailActivity.class);
        assertNotNull(detail);
        GasRecordDetailActivity d = Robolectric.buildActivity(GasRecordDetailActivity.class, detail).setup().get();
        assertEquals("100m³", text(d, R.id.tv_record_dosage_normal));
        assertEquals("金额(元)252.0", text(d, R.id.tv_record_moneyNormal));
        assertEquals("2024年02月01日", text(d, R.id.tv_time_normal));
    }

    @Test
    public void aDeviceWithoutRecordsGetsTheServersWord() throws Exception {
        GasRecordListActivity a = Robolectric.buildActivity(GasRecordListActivity.class,
                device(GasRecordListActivity.class, "1002")).setup().get();
        // The empty result's message is shown as a toast, polled because the request completes
        // asynchronously.
        assertTrue(StandIn.waitFor(() -> "暂无记录".equals(ShadowToast.getTextOfLatestToast())));
        // The adapter stays empty, so no stale rows are shown.
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recycler_gas_record)).getAdapter().getItemCount());
    }

    @Test
    public void statisticsAskOnceAndListTheRecordsUnderTheHeader() throws Exception {
        StatisticsActivity a = Robolectric.buildActivity(StatisticsActivity.class,
                device(StatisticsActivity.class, "1001")).setup().get();
        // Two children are a header and one record, so the record sits at index 1.
        RecyclerView rv = list(a, R.id.recycler_statistics, 2);
        assertEquals("40m³", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_statistics_dosage)).getText().toString());
        assertEquals("100.8元", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_statistics_money)).getText().toString());
        // the rebuilt list redraws its header: no second request (one loading dialog in all)
        settle();
        // getShownDialogs lists every dialog shown during this test, so a count of one holds only
        // if no second load ran while settle let the looper run.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aRecycledReadCardRecordRowShowsNoOldFigures() throws Exception {
        // The plain Activity only supplies a context for the FrameLayout parent that the cell
        // inflates into.
        Activity a = Robolectric.setupActivity(Activity.class);
        com.xy.cqbrt.cell.GasRecordCell first = new com.xy.cqbrt.cell.GasRecordCell(new Gson().fromJson(
                server.rows("gasRecords").get(0).toString(), com.xy.cqbrt.model.GasRecordInfo.class));
        // View type 1 is passed to onCreateViewHolder; the same holder is then bound twice to
        // imitate recycling.
        com.xy.cqbrt.base.RVBaseViewHolder row = first.onCreateViewHolder(new android.widget.FrameLayout(a), 1);
        first.onBindViewHolder(row, 0);
        // Confirms the first bind filled the dosage, so the emptiness checked below comes from the
        // second bind.
        assertEquals("40m³", ((TextView) row.getView(R.id.tv_record_normal_dosage)).getText().toString());
        // a record without gas dosage in the same row
        new com.xy.cqbrt.cell.GasRecordCell(new com.xy.cqbrt.model.GasRecordInfo()).onBindViewHolder(row, 1);
        // Each of the three fields must be empty after binding an empty record, so the cell has to
        // clear them rather than keep the previous record's text.
        for (int id : new int[] {R.id.tv_record_normal_dosage, R.id.tv_record_normal_money, R.id.tv_record_normal_year})
            assertEquals("", ((TextView) row.getView(id)).getText().toString());
    }
}
