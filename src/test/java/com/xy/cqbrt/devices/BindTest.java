/*
 * Exercises the company list and the bind screen against the StandInServer with the seed user
 * logged in. Company tests fill the city cache as the splash screen would, set the current city,
 * and wait on the list as requests answer; the city picker's result is fed back by hand to check
 * the reload. Bind tests search by a service or meter number, pick the row and confirm an owner
 * name in the dialog, then check toasts, whether the screen finishes, and the server's bindings
 * table. Globals.currentLoc is shared static state, so it is cleared after every test.
 */
package com.xy.cqbrt.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.AddressActivity;
import com.xy.cqbrt.activity.CompanyListActivity;
import com.xy.cqbrt.activity.DevsBindActivity;
import com.xy.cqbrt.activity.DevsListActivity;
import com.xy.cqbrt.db.CityDao;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.zxing.activity.CaptureActivity;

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

import backend.StandInServer;

/** Jobs 2 and 3: the company list of the city, the city picker, the search and the bind. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {
    private StandInServer server;

    @Before
    public void server() throws Exception {
        // StandIn.server() resets the server, so the login must follow it to create a session in
        // the fresh data.
        server = StandIn.server();
        DeviceListTest.login();
    }

    @After
    public void noLocation() {
        // A static that would otherwise carry the last test's city into the next one; the
        // no-location test depends on it being empty.
        Globals.currentLoc = "";
    }

    /** Caches the city list the way the splash screen does. */
    private static void cacheCities() {
        Context ctx = RuntimeEnvironment.getApplication();
        // A one-slot array lets the callback flag completion; errors set nothing, so a failed
        // request shows up as the wait timing out.
        final boolean[] done = {false};
        WebServiceIf.getCityList(ctx, new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) {
                CityDao.saveCityList(ctx, ((ResponseObject) response).body);
                done[0] = true;
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
            }
        });
        assertTrue(StandIn.waitFor(() -> done[0]));
    }

    private static boolean shows(ListView list, int count) {
        // Comparing the child count as well waits for the ListView to lay out the rows, not just
        // for the adapter to hold them.
        return list.getAdapter().getCount() == count && list.getChildCount() == count;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void companiesOfTheCityFilterAndOpenTheBindScreen() {
        cacheCities();
        Globals.currentLoc = "重庆市";
        CompanyListActivity a = Robolectric.buildActivity(CompanyListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview_gas_company_list);
        assertTrue(StandIn.waitFor(() -> shows(list, 2)));
        assertEquals("重庆燃气", text(list.getChildAt(0), R.id.tv_company_name));

        ((EditText) a.findViewById(R.id.et_search_gas_company)).setText("zhongqingy");
        // Lower-case text narrows the two companies to one, and the same text in upper case gives
        // the same row, so matching ignores case. Returning to 燃气 each time shows the filter works
        // from the full list rather than from the last result.
        assertTrue(StandIn.waitFor(() -> shows(list, 1)));
        assertEquals("重庆渝北燃气", text(list.getChildAt(0), R.id.tv_company_name));
        ((EditText) a.findViewById(R.id.et_search_gas_company)).setText("燃气");
        assertTrue(StandIn.waitFor(() -> shows(list, 2)));
        ((EditText) a.findViewById(R.id.et_search_gas_company)).setText("ZHONGQINGY");
        assertTrue(StandIn.waitFor(() -> shows(list, 1)));
        ((EditText) a.findViewById(R.id.et_search_gas_company)).setText("燃气");
        assertTrue(StandIn.waitFor(() -> shows(list, 2)));

        // Picking the second row hands its company id to the bind screen and closes the list.
        shadowOf(list).performItemClick(1);
        Intent bind = StandIn.started(a, DevsBindActivity.class);
        assertEquals("152", bind.getStringExtra("companyID"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void thePickedCityReplacesTheCompanies() {
        cacheCities();
        Globals.currentLoc = "重庆市";
        CompanyListActivity a = Robolectric.buildActivity(CompanyListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview_gas_company_list);
        assertTrue(StandIn.waitFor(() -> shows(list, 2)));

        assertEquals(View.VISIBLE, a.findViewById(R.id.tvRight_title_layout).getVisibility());
        a.findViewById(R.id.tvRight_title_layout).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AddressActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("gas_company", pick.getStringExtra("from"));

        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
        ListView cities = address.findViewById(R.id.lv_address_pick);
        assertTrue(StandIn.waitFor(() -> shows(cities, 2)));
        shadowOf(cities).performItemClick(1);
        // The same result code is passed to receiveResult below.
        assertEquals(2005, shadowOf(address).getResultCode());
        Intent data = shadowOf(address).getResultIntent();
        assertEquals("北京市", data.getStringExtra("location"));
        assertEquals("110100", data.getStringExtra("cityID"));

        // Delivering the picked city makes the list reload for 北京市. The server has no companies
        // there, so the toast appears, the title takes the city name and the old rows are removed.
        shadowOf(a).receiveResult(pick, 2005, data);
        assertTrue(StandIn.waitFor(() -> "暂无数据,请重试".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("北京市", ((TextView) a.findViewById(R.id.tvRight_title_layout)).getText().toString());
        assertTrue(StandIn.waitFor(() -> shows(list, 0)));
    }

    @Test
    public void aRefusedReloadEmptiesTheShownCompanies() throws Exception {
        cacheCities();
        Globals.currentLoc = "重庆市";
        CompanyListActivity a = Robolectric.buildActivity(CompanyListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview_gas_company_list);
        assertTrue(StandIn.waitFor(() -> shows(list, 2)));
        // A blank token makes the next request fail as an ended session would.
        server.rows("users").get(0).put("token", ""); // the session ended meanwhile

        a.findViewById(R.id.tvRight_title_layout).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The result intent is built by hand with the extras AddressActivity returns, so the
        // picker screen need not run.
        shadowOf(a).receiveResult(pick, 2005, new Intent().putExtra("location", "北京市").putExtra("cityID", "110100"));
        assertTrue(StandIn.waitFor(() -> "获取失败,请重试".equals(ShadowToast.getTextOfLatestToast())));
        // A refused reload must clear the old 重庆 rows, not keep showing them.
        assertTrue(StandIn.waitFor(() -> shows(list, 0)));
    }

    @Test
    public void withoutALocationNoCompaniesAreAsked() {
        cacheCities();
        CompanyListActivity a = Robolectric.buildActivity(CompanyListActivity.class).setup().get();
        // No currentLoc is set, so the screen keeps its placeholder title.
        assertEquals("选择城市", ((TextView) a.findViewById(R.id.tvRight_title_layout)).getText().toString());
        // Running the main looper's pending work gives any queued request a chance to fill the
        // list before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) a.findViewById(R.id.listview_gas_company_list)).getAdapter().getCount());
    }

    /**
     * Every search runs under company id 151. The number goes into the box, and the IME search
     * action triggers the query as the keyboard's search key does.
     */
    private static DevsBindActivity search(String number) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DevsBindActivity.class).putExtra("companyID", "151");
        DevsBindActivity a = Robolectric.buildActivity(DevsBindActivity.class, i).setup().get();
        EditText box = a.findViewById(R.id.et_search_input);
        box.setText(number);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return a;
    }

    private static void enterName(String name) {
        // The name dialog is the latest one shown; its OK button submits the name.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_comment)).setText(name);
        d.findViewById(R.id.bt_insert_ok).performClick();
    }

    @Test
    public void theRightOwnerNameBindsTheFoundDevice() {
        DevsBindActivity a = search("10010004");
        ListView list = a.findViewById(R.id.listview_bind_dev);
        assertTrue(StandIn.waitFor(() -> shows(list, 1)));
        View row = list.getChildAt(0);
        // Only the surname is shown; the full name must be typed below to bind.
        assertEquals("赵*", text(row, R.id.tv_dev_name));
        assertEquals("KB0004", text(row, R.id.tv_dev_num));
        assertEquals("0.0 元", text(row, R.id.tv_dev_balance));
        assertEquals("卡表", text(row, R.id.tv_dev_category));

        shadowOf(list).performItemClick(0);
        enterName("赵七");
        // Checked without waiting: the wrong name is refused by the time the click returns, and
        // the screen stays open.
        assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        enterName("赵六");
        assertTrue(StandIn.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()) && a.isFinishing()));
        boolean bound = false;
        for (JSONObject b : server.rows("bindings")) {
            // Account 1004 is the device found by service number 10010004.
            bound |= "1004".equals(b.optString("accountId"));
        }
        assertTrue(bound);

        DevsListActivity devices = Robolectric.buildActivity(DevsListActivity.class).setup().get();
        // A new device list now shows the three seed devices plus this one.
        assertTrue(StandIn.waitFor(() -> DeviceListTest.rows(devices).getAdapter().getItemCount() == 4));
    }

    @Test
    public void aBoundDeviceIsRefusedAndTheBindScreenStays() {
        DevsBindActivity a = search("RM0001");
        ListView list = a.findViewById(R.id.listview_bind_dev);
        assertTrue(StandIn.waitFor(() -> shows(list, 1)));
        // Balances come in fen: -1250 shows as -12.5 元.
        assertEquals("-12.5 元", text(list.getChildAt(0), R.id.tv_dev_balance));
        shadowOf(list).performItemClick(0);
        enterName("张三");
        assertTrue(StandIn.waitFor(() -> "该设备已绑定".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
        // The seed's three bindings are unchanged.
        assertEquals(3, server.rows("bindings").size());
    }

    @Test
    public void noResultShowsTheWarningAndACancelledScanAsksNothing() {
        DevsBindActivity a = search("10010004");
        ListView list = a.findViewById(R.id.listview_bind_dev);
        assertTrue(StandIn.waitFor(() -> shows(list, 1)));
        EditText box = a.findViewById(R.id.et_search_input);
        box.setText("99999999");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(StandIn.waitFor(() -> "抱歉,未查询到相关设备".equals(ShadowToast.getTextOfLatestToast())));
        // A miss shows the warning and empties the list; the next hit below hides the warning
        // again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_result_warning).getVisibility());
        assertTrue(StandIn.waitFor(() -> shows(list, 0)));
        box.setText("10010004");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(StandIn.waitFor(() -> shows(list, 1)));
        assertEquals(View.GONE, a.findViewById(R.id.no_result_warning).getVisibility());

        // Clears earlier toasts so the null check below sees only what the scan result causes.
        ShadowToast.reset();
        a.findViewById(R.id.tvRight_title_layout).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The capture screen scans nothing, so the result code and intent it set during setup
        // stand for a cancelled scan.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        shadowOf(a).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled scan raises no toast and leaves the bind screen in place.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(a.findViewById(R.id.listview_bind_dev));
    }
}
