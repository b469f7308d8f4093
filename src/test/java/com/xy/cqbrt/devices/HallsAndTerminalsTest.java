/*
 * Robolectric tests that drive the device list into the business-hall list, and the self-service
 * terminal list into its map screen. They check the rows bound from the StandInServer's "halls"
 * and "terminals" tables, the texts shown when a table is empty, and the navigation intents the
 * map screen starts. The @Before method fetches the server and then logs in through
 * DeviceListTest.login, so each test begins with a logged-in user. Tests that empty a table do so
 * before they build the screen that reads it.
 */
package com.xy.cqbrt.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.BusinessHollListActivity;
import com.xy.cqbrt.activity.DevsListActivity;
import com.xy.cqbrt.activity.SelfDeviceListActivity;
import com.xy.cqbrt.activity.SelfDeviceLocationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StandInServer;

/** Jobs 4 and 5: the business halls of a device, the self-service terminals and the way to one. */
@RunWith(RobolectricTestRunner.class)
public class HallsAndTerminalsTest {
    /**
     * Handle on the backend tables; tests change rows by table name, for example clearing "halls"
     * or "terminals".
     */
    private StandInServer server;

    @Before
    public void server() throws Exception {
        server = StandIn.server();
        DeviceListTest.login();
    }

    /**
     * Reads the text of the view with that id inside a row. It throws ClassCastException if that
     * view is not a TextView, and NullPointerException if the row has no such id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Opens the device list with from=businessHoll and waits until it shows the three device rows.
     * It then clicks the first row and returns the intent that click started for
     * BusinessHollListActivity, so a test can build that screen exactly as the app would. If the
     * rows never reach three, the assertion fails the calling test.
     */
    private static Intent hallsOfTheFirstDevice() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DevsListActivity.class).putExtra("from", "businessHoll");
        DevsListActivity list = Robolectric.buildActivity(DevsListActivity.class, i).setup().get();
        RecyclerView rows = DeviceListTest.rows(list);
        assertTrue(StandIn.waitFor(() -> rows.getChildCount() == 3));
        // The click on row 0 is what makes the list start the hall screen, so the returned intent
        // carries the first device's choice.
        rows.getChildAt(0).performClick();
        return StandIn.started(list, BusinessHollListActivity.class);
    }

    @Test
    public void aDeviceRowShowsTheHallsOfItsCompany() {
        BusinessHollListActivity a = Robolectric.buildActivity(BusinessHollListActivity.class, hallsOfTheFirstDevice()).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview_business_holl_list)).getRefreshableView();
        // Checks both counts, so the rows are laid out as child views and not only held by the
        // adapter; the texts are then read from those views.
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3));
        // The expected hall texts sit at child index 1, so index 0 is not a hall row.
        View first = list.getChildAt(1);
        assertEquals("解放碑营业厅", text(first, R.id.tv_holl_branch_name));
        assertEquals("陈经理", text(first, R.id.tv_holl_admin));
        assertEquals("渝中区民权路1号", text(first, R.id.tv_holl_address));
        assertEquals("重庆燃气", text(first, R.id.tv_holl_company));
    }

    @Test
    public void noHallsShowTheEmptyText() {
        // Emptied before the screen is built, so its first load finds no halls.
        server.rows("halls").clear();
        BusinessHollListActivity a = Robolectric.buildActivity(BusinessHollListActivity.class, hallsOfTheFirstDevice()).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview_business_holl_list)).getRefreshableView();
        // Waits until an empty view has been set, then checks its text and that it is shown.
        assertTrue(StandIn.waitFor(() -> list.getEmptyView() != null));
        assertEquals("暂无营业网点信息", ((TextView) list.getEmptyView()).getText().toString());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }

    @Test
    public void aTerminalOpensOnTheMapAndNavigatesThere() {
        SelfDeviceListActivity a = Robolectric.buildActivity(SelfDeviceListActivity.class).setup().get();
        RecyclerView rows = a.findViewById(R.id.recyclerview);
        // Two terminal rows are expected from the table as seeded.
        assertTrue(StandIn.waitFor(() -> rows.getChildCount() == 2));
        View first = rows.getChildAt(0);
        assertEquals("渝中区民权路5号", text(first, R.id.tv_self_device_addr));
        assertEquals("编号:SD0001", text(first, R.id.tv_self_device_number));
        assertEquals("在线", text(first, R.id.tv_self_device_online));
        assertEquals("正常", text(first, R.id.tv_self_device_paper));

        // Clicking a row starts the map screen; its intent is then used to build that screen with
        // the same extras.
        first.performClick();
        Intent where = StandIn.started(a, SelfDeviceLocationActivity.class);
        assertNotNull(where);
        SelfDeviceLocationActivity map = Robolectric.buildActivity(SelfDeviceLocationActivity.class, where).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the current position arrives
        // Registers a package with this name in the shadow package manager, so the screen's check
        // for that map app finds it installed.
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(map.getPackageManager()).installPackage(baidu);

        TextView navi = map.findViewById(R.id.tvRight_title_layout);
        assertEquals("导航", navi.getText().toString());
        assertEquals(View.VISIBLE, navi.getVisibility());
        // The navigation button opens a choice dialog; item 0 leads to the Baidu route intent.
        navi.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent go = shadowOf(map).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", go.getPackage());
        // The expected URI fixes the origin and destination coordinates, the coordinate type and
        // the driving mode as exact text, so any change in how the doubles are formatted breaks
        // the match.
        assertEquals("baidumap://map/direction?origin=29.56,106.55&destination=29.557,106.577&coord_type=bd09ll&mode=driving",
                go.getDataString());

        // Item 1 names a map app that was never installed here, so the screen only shows a toast
        // instead of starting anything.
        navi.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noTerminalsShowTheEmptyRowAndARefusalItsToast() {
        server.rows("terminals").clear();
        RecyclerView rows = Robolectric.buildActivity(SelfDeviceListActivity.class).setup().get().findViewById(R.id.recyclerview);
        // With no terminals the list shows one row, and that row is itself a TextView, as the cast
        // expects.
        assertTrue(StandIn.waitFor(() -> rows.getChildCount() == 1));
        assertEquals("暂无数据", ((TextView) rows.getChildAt(0)).getText().toString());

        // With the login info removed, a fresh list screen shows the refusal toast; the toast is
        // awaited rather than read at once.
        com.xy.cqbrt.utils.LoginAndRedisterUtil.removeLoginInfo(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(SelfDeviceListActivity.class).setup();
        assertTrue(StandIn.waitFor(() -> "未获取到终端设备".equals(ShadowToast.getTextOfLatestToast())));
    }
}
