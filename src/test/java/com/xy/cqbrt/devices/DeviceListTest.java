/*
 * Checks the device list screen against the StandInServer, using the seed user's three bound
 * devices. It covers the rows and the local cache, the screen a row opens for each meter category
 * and each caller, and unbinding by long-press with a confirm. Each test resets the server, logs
 * in through the app's own call, and clears the shared LocalBroadcastManager instance first. open
 * builds the screen, waits until all three rows are laid out, and returns the controller so a test
 * can also drive pause and resume.
 */
package com.xy.cqbrt.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.xy.cqbrt.AppManager;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.CardMeterMainActivity;
import com.xy.cqbrt.activity.CompanyListActivity;
import com.xy.cqbrt.activity.DevsListActivity;
import com.xy.cqbrt.activity.MachineMeterPayActivity;
import com.xy.cqbrt.activity.SmartMeterPayActivity;
import com.xy.cqbrt.activity.StatisticsActivity;
import com.xy.cqbrt.db.DeviceDao;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.LoginRequestBody;
import com.xy.cqbrt.model.LoginResponseObject;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.LoginAndRedisterUtil;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import backend.StandInServer;

/** Job 1: the bound devices, a row's screen, unbinding by long-press. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    private StandInServer server;

    @Before
    public void server() throws Exception {
        // Reset before login, so the session belongs to the fresh data.
        server = StandIn.server();
        login();
        // the unbind goes by LocalBroadcastManager, a static that outlives a test with the lists of earlier tests
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // The field is private and static: setAccessible opens it, and null as the target sets the
        // class-wide value, so the next getInstance builds a new instance.
        lbm.setAccessible(true);
        lbm.set(null, null);
    }

    /** Signs the seed user in through the app's login call and keeps the session as the login screen does. */
    static void login() {
        Context ctx = RuntimeEnvironment.getApplication();
        LoginRequestBody body = new LoginRequestBody();
        body.phoneNum = "13800000000";
        // The password travels as the MD5 hex of the plain text.
        body.password = DigestUtils.md5Hex("123456");
        final boolean[] done = {false};
        WebServiceIf.login(ctx, body, new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) {
                Gson gson = new Gson();
                // Round-tripping through JSON turns the callback's response object into a
                // LoginResponseObject for saveLoginInfo.
                LoginAndRedisterUtil.saveLoginInfo(ctx, body.phoneNum, body.password,
                        gson.fromJson(gson.toJson(response), LoginResponseObject.class));
                // Only a response code of 1 ends the wait; any other answer, or an error, makes
                // the assertion below fail.
                done[0] = "1".equals(((ResponseObject) response).header.resCode);
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
            }
        });
        assertTrue(StandIn.waitFor(() -> done[0]));
    }

    static RecyclerView rows(DevsListActivity a) {
        return a.findViewById(R.id.recycler_devs_list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * When given, from travels as the intent's from extra, which decides where a row click leads.
     */
    private static ActivityController<DevsListActivity> open(String from) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DevsListActivity.class);
        if (from != null) {
            i.putExtra("from", from);
        }
        ActivityController<DevsListActivity> c = Robolectric.buildActivity(DevsListActivity.class, i).setup();
        RecyclerView rv = rows(c.get());
        // Both counts must reach 3: the adapter must hold the seed's bindings and the RecyclerView
        // must lay them out.
        assertTrue(StandIn.waitFor(() -> rv.getAdapter().getItemCount() == 3 && rv.getChildCount() == 3));
        return c;
    }

    @Test
    public void listShowsTheBoundDevicesAndCachesThem() {
        DevsListActivity a = open(null).get();
        // the pay and card screens finish it by this name on their way home
        assertSame(a, AppManager.getInstance().getActivityMap().get("DevsListActivity"));
        View first = rows(a).getChildAt(0);
        assertEquals("张三", text(first, R.id.tv_user_name));
        assertEquals("服务号:10010001", text(first, R.id.tv_user_bind_number));
        assertEquals("表号:RM0001", text(first, R.id.tv_user_dev_number));
        assertEquals("解放碑小区1栋1单元101", text(first, R.id.tv_user_addr));
        // The cache fills separately from the list, so it is polled.
        assertTrue(StandIn.waitFor(() -> DeviceDao.getDeviceList(a).size() == 3));

        a.findViewById(R.id.tvRight_title_layout).performClick();
        // The title's right button opens the company list to bind another device.
        assertNotNull(StandIn.started(a, CompanyListActivity.class));
    }

    @Test
    public void aRowOpensThePayScreenOfItsCategory() {
        DevsListActivity a = open(null).get();
        Class<?>[] screens = {SmartMeterPayActivity.class, MachineMeterPayActivity.class, CardMeterMainActivity.class};
        // Rows come in the seed's order: smart, MachineMeter and card meter, each setting its own
        // payDeviceType. For example, for i = 2 the card meter screen must open with device id
        // 1003 and type 131412.
        int[] types = {131413, 131411, 131412};
        for (int i = 0; i < 3; i++) {
            rows(a).getChildAt(i).performClick();
            Intent started = StandIn.started(a, screens[i]);
            assertNotNull(screens[i].getSimpleName(), started);
            assertEquals(types[i], Globals.payDeviceType);
            assertEquals("100" + (i + 1), ((DeviceBindInfo) started.getSerializableExtra("DeviceInfo")).id);
        }
    }

    @Test
    public void aRowFollowsTheFromOfItsCallerUnlessItHasNoUserNumber() throws Exception {
        // The third account loses its user number, so its row takes a different path.
        server.rows("accounts").get(2).put("userNumber", "");
        DevsListActivity stats = open("statistics").get();
        rows(stats).getChildAt(1).performClick();
        assertNotNull(StandIn.started(stats, StatisticsActivity.class));
        rows(stats).getChildAt(2).performClick();
        // With from=statistics, a row with a user number opens statistics and one without opens
        // the company list.
        assertNotNull(StandIn.started(stats, CompanyListActivity.class));

        DevsListActivity center = open("from_usercenter").get();
        rows(center).getChildAt(1).performClick();
        // From the user center, a row click starts nothing.
        assertNull(shadowOf(center).getNextStartedActivity());
    }

    @Test
    public void longPressUnbindsAfterTheConfirm() throws Exception {
        DevsListActivity a = open(null).get();
        assertTrue(StandIn.waitFor(() -> DeviceDao.getDeviceList(a).size() == 3));
        rows(a).getChildAt(0).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs any work the cancel posted before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows(a).getAdapter().getItemCount());

        rows(a).getChildAt(0).performLongClick();
        // The positive button confirms; the server then drops account 1001's binding, and both the
        // list and the cache shrink to two.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.waitFor(() -> "设备解绑成功".equals(ShadowToast.getTextOfLatestToast())));
        List<JSONObject> bindings = server.rows("bindings");
        assertEquals(2, bindings.size());
        for (JSONObject b : bindings) {
            assertTrue(!"1001".equals(b.optString("accountId")));
        }
        assertEquals(2, rows(a).getAdapter().getItemCount());
        assertEquals(2, DeviceDao.getDeviceList(a).size());
    }

    @Test
    public void aRefusedUnbindKeepsTheRow() {
        DevsListActivity a = open(null).get();
        // Removing the first binding on the server makes the unbind request for that row fail.
        server.rows("bindings").remove(0); // unbound elsewhere meanwhile
        rows(a).getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.waitFor(() -> "设备解绑失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(3, rows(a).getAdapter().getItemCount());
    }

    @Test
    public void aScannedDeviceIsBoundAndListed() {
        DevsListActivity a = open(null).get();
        // Delivers a scan result for request code 1 carrying account id 1004, which binds it
        // without the search screen.
        shadowOf(a).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", "1004"));
        assertTrue(StandIn.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(4, server.rows("bindings").size());
        RecyclerView rv = rows(a);
        assertTrue(StandIn.waitFor(() -> rv.getAdapter().getItemCount() == 4));
    }

    @Test
    public void anEmptyListShowsNoStaleRows() throws Exception {
        ActivityController<DevsListActivity> c = open(null);
        server.rows("bindings").clear(); // unbound elsewhere, e.g. on another phone
        // Pausing and resuming makes the screen fetch again; the empty answer must clear the three
        // rows shown before.
        c.pause().resume();
        RecyclerView rv = rows(c.get());
        assertTrue(StandIn.waitFor(() -> rv.getAdapter().getItemCount() == 0));
    }

    @Test
    public void cachedDevicesKeepTheirBalance() {
        DevsListActivity a = open(null).get();
        assertTrue(StandIn.waitFor(() -> DeviceDao.getDeviceList(a).size() == 3));
        for (DeviceBindInfo d : DeviceDao.getDeviceList(a))
            if ("1001".equals(d.id))
                assertEquals(Integer.valueOf(-1250), d.balance);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledRowOfADeviceWithoutAUserNameShowsNoOldName() throws Exception {
        // The second account gets an empty user name.
        server.rows("accounts").get(1).put("userName", "");
        RecyclerView rv = rows(open(null).get());
        RecyclerView.Adapter ad = rv.getAdapter();
        // A single holder is bound to row 0 and then to row 1, as recycling does, so the empty
        // name must replace 张三 rather than leave it.
        RecyclerView.ViewHolder row = ad.createViewHolder(rv, ad.getItemViewType(0));
        ad.bindViewHolder(row, 0);
        assertEquals("张三", text(row.itemView, R.id.tv_user_name));
        ad.bindViewHolder(row, 1);
        assertEquals("", text(row.itemView, R.id.tv_user_name));
    }
}
