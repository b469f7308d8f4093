/*
 * Robolectric tests of the home screen: switching tabs and pressing back twice to exit, where the
 * home function grid routes to, notice rows filled from pushed messages, the order tab, the
 * current city taken from location settings, the stepping search hint, and the user center. The
 * static helpers login, home, fragment, rows, texts and notice are shared with PushTest. Tests
 * that need a user call login before home. Location is set through two system properties, which
 * clearLocation removes after each test.
 */
package com.xy.cqbrt.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.DevsListActivity;
import com.xy.cqbrt.activity.HomeActivity;
import com.xy.cqbrt.activity.MessageCenterActivity;
import com.xy.cqbrt.activity.SafetyGasUseageDetailActivity;
import com.xy.cqbrt.activity.SelfDeviceListActivity;
import com.xy.cqbrt.activity.SettingActivity;
import com.xy.cqbrt.activity.UserdetailActivity;
import com.xy.cqbrt.activity.WXOfficalActivity;
import com.xy.cqbrt.fragment.HomeFragment;
import com.xy.cqbrt.fragment.OrderFragment;
import com.xy.cqbrt.fragment.UserCenterFragment;
import com.xy.cqbrt.model.HomeNotifyInfo;
import com.xy.cqbrt.model.LoginRequestBody;
import com.xy.cqbrt.model.LoginResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.LoginAndRedisterUtil;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import backend.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Application context used for login, broadcasts and the package name.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private StandInServer server;

    @Before
    public void server() throws Exception {
        server = StandIn.server();
    }

    @After
    public void clearLocation() {
        // System properties belong to the whole JVM, so a city or type left set here would change
        // what the next test locates.
        System.clearProperty("cqbrt.location.city");
        System.clearProperty("cqbrt.location.type");
    }

    /** Logs the seed user in through the app's login call, keeping what LoginActivity keeps. */
    static void login(Context ctx) {
        // The password goes to the server as its MD5 hex, and the same value is saved with the
        // login info.
        final String psw = DigestUtils.md5Hex("123456");
        LoginRequestBody body = new LoginRequestBody();
        body.phoneNum = "13800000000";
        body.password = psw;
        // A one-element array, so the anonymous callback can set the flag that the waitFor lambda
        // reads.
        final boolean[] done = {false};
        WebServiceIf.login(ctx, body, new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) {
                Gson gson = new Gson();
                // The response arrives as a plain Object. Writing it to JSON and reading it back
                // maps it field by field onto LoginResponseObject before it is saved.
                LoginAndRedisterUtil.saveLoginInfo(ctx, "13800000000", psw,
                        gson.fromJson(gson.toJson(response), LoginResponseObject.class));
                done[0] = true;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        assertTrue(StandIn.waitFor(() -> done[0]));
    }

    /**
     * Builds HomeActivity through setup, then idles the main looper so work it posted, such as
     * fragment transactions, has run before the caller looks at fragments.
     */
    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Returns the first fragment of the given class in the activity's support fragment manager, or
     * null when none is attached. Callers use the result straight away, so a missing fragment ends
     * in a NullPointerException.
     */
    static <T extends Fragment> T fragment(HomeActivity home, Class<T> cls) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** Each row of the list as its cell binds it: the texts of its views joined by "|". */
    @SuppressWarnings("unchecked")
    static List<String> rows(Fragment f) {
        // Rows are not read from laid-out children. A holder is created and bound for every
        // adapter position, so items that would be off screen count as well. Each position's own
        // view type is used, so header and footer rows get their own layouts.
        RecyclerView rv = f.getView().findViewById(R.id.recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> ad = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ad.getItemCount(); i++) {
            RecyclerView.ViewHolder h = ad.onCreateViewHolder(rv, ad.getItemViewType(i));
            ad.onBindViewHolder(h, i);
            out.add(texts(h.itemView));
        }
        return out;
    }

    /**
     * Flattens a view to text. A TextView gives its text with no bar. A ViewGroup gives each
     * child's result followed by '|'. Any other view gives "". For example, a row holding
     * TextViews "A" and "B" gives "A|B|", while a row that is itself a TextView "推荐" gives just
     * "推荐", which is why the order tab's first row can be compared exactly.
     */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        // The instanceof check sits in the loop condition, so a view that is neither a TextView
        // nor a ViewGroup leaves the builder empty.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
        }
        return sb.toString();
    }

    /**
     * Builds a notice whose title also serves as its type name, with content of title plus "内容"
     * and fixed time, state and user texts. money is parsed with Double.valueOf, so text that is
     * not a number throws NumberFormatException. The tests expect "75.6" to appear as "75.6元" in
     * the bill row.
     */
    static HomeNotifyInfo notice(int type, String title, String money) {
        HomeNotifyInfo n = new HomeNotifyInfo();
        n.type = type;
        n.title = title;
        n.typeName = title;
        n.content = title + "内容";
        n.commont = "";
        n.insertTime = "1704067200000";
        n.billMoney = Double.valueOf(money);
        n.billState = "未缴";
        n.userName = "张三";
        return n;
    }

    @Test
    public void tabsSwitchFragmentsAndBackTwiceExits() {
        login(app);
        HomeActivity home = home();
        View homeTab = home.findViewById(R.id.ibtn_home);
        View orderTab = home.findViewById(R.id.ibtn_order);
        View centerTab = home.findViewById(R.id.ibtn_center);
        assertTrue(homeTab.isSelected());
        assertTrue(fragment(home, HomeFragment.class).isVisible());

        orderTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one tab is selected after each click, and each click is followed by an idle, so
        // the fragment transaction has run before visibility is checked.
        assertTrue(orderTab.isSelected() && !homeTab.isSelected() && !centerTab.isSelected());
        assertTrue(fragment(home, OrderFragment.class).isVisible());
        assertTrue(fragment(home, HomeFragment.class).isHidden());

        centerTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(centerTab.isSelected() && !orderTab.isSelected());
        assertTrue(fragment(home, UserCenterFragment.class).isVisible());
        assertTrue(fragment(home, OrderFragment.class).isHidden());

        homeTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(homeTab.isSelected() && !centerTab.isSelected());
        assertTrue(fragment(home, HomeFragment.class).isVisible());
        assertTrue(fragment(home, UserCenterFragment.class).isHidden());

        // Two back presses with no time between them: the first only shows the toast and leaves
        // the screen open, the second finishes it.
        home.onBackPressed();
        assertEquals("再次按返回退出!", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeEntriesOpenTheScreensTheCodeRoutesTo() {
        login(app);
        HomeActivity home = home();
        HomeFragment f = fragment(home, HomeFragment.class);
        TextView hint = f.getView().findViewById(R.id.umt_home_scroll);
        assertEquals("搜索", hint.getText().toString());
        // Advancing the looper clock by five seconds steps the hint once, from the first name to
        // the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("表号", hint.getText().toString());
        RecyclerView rv = f.getView().findViewById(R.id.recycler_view);
        // The grid lives in the adapter's position-0 header row, so that row is created and bound
        // by hand to reach it.
        RecyclerView.ViewHolder header = rv.getAdapter().onCreateViewHolder(rv, rv.getAdapter().getItemViewType(0));
        rv.getAdapter().onBindViewHolder(header, 0);
        GridView grid = header.itemView.findViewById(R.id.gv_home_function);
        assertEquals(7, grid.getCount());
        // position -> screen and from, through the function types 0,1,2,3,4,6,5
        Object[][] routes = {{DevsListActivity.class, null}, {DevsListActivity.class, "commdity"},
                {DevsListActivity.class, "complain"}, {MessageCenterActivity.class, null},
                {DevsListActivity.class, "businessHoll"}, {SafetyGasUseageDetailActivity.class, null},
                {SelfDeviceListActivity.class, null}};
        for (int i = 0; i < routes.length; i++) {
            // performItemClick needs an item view. The adapter builds one from a null convertView,
            // and the position and id are both passed as i.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            Intent started = StandIn.started(home, (Class<?>) routes[i][0]);
            assertTrue("entry " + i, started != null);
            // A null in the table means the started intent must carry no "from" extra at all.
            assertEquals("entry " + i, routes[i][1], started.getStringExtra("from"));
        }

        f.getView().findViewById(R.id.tv_home_statistics).performClick();
        assertEquals("statistics", StandIn.started(home, DevsListActivity.class).getStringExtra("from"));
        f.getView().findViewById(R.id.tv_home_devices).performClick();
        assertEquals(null, StandIn.started(home, DevsListActivity.class).getStringExtra("from"));
        f.getView().findViewById(R.id.tv_home_read_card).performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeCardsShowTheTableOnceAfterTheViewIsRebuilt() {
        login(app);
        // each notice arrives as a pushed custom message, which the push receiver keeps in the table
        for (HomeNotifyInfo n : new HomeNotifyInfo[] {notice(3, "燃气账单", "75.6"), notice(8, "系统通知", "0"), notice(5, "远传表缴费", "0")}) {
            // The category and the package are both set to the app's package, so the broadcast is
            // delivered only inside this app, as a push message whose body is the notice's JSON.
            app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName())
                    .setPackage(app.getPackageName()).putExtra("cn.jpush.android.MESSAGE", new Gson().toJson(n)));
        }
        // Idling the main looper delivers the queued broadcasts before the home screen reads the
        // table.
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivity home = home();
        HomeFragment f = fragment(home, HomeFragment.class);
        List<String> rows = rows(f);
        // Three notices go in, but the list has three rows: row 0 is the header, and only the type
        // 3 and type 8 notices appear after it. The assertions place the type 5 notice in neither
        // list.
        assertEquals(3, rows.size());
        // The row text is passed as the assertion message, so a failure shows what was actually
        // bound.
        assertTrue(rows.get(1), rows.get(1).startsWith("燃气账单|") && rows.get(1).contains("张三|75.6元|未缴"));
        assertTrue(rows.get(2), rows.get(2).startsWith("系统通知|") && rows.get(2).contains("系统通知内容"));

        // the view is rebuilt (detach and attach): the same rows, not twice
        home.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        // Equal lists after the detach and attach mean the rebuilt view added no duplicate rows.
        assertEquals(rows, rows(f));

        home.findViewById(R.id.ibtn_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> order = rows(fragment(home, OrderFragment.class));
        // The order tab wraps the same two notices between a "推荐" row at the top and a "没有更多了" row
        // at the end.
        assertEquals(4, order.size());
        assertEquals("推荐", order.get(0));
        assertTrue(order.get(1).startsWith("燃气账单|"));
        assertTrue(order.get(2).startsWith("系统通知|"));
        assertEquals("没有更多了", order.get(3));
    }

    @Test
    public void orderTabShowsThePlaceholderWhenTheTableIsEmpty() {
        login(app);
        HomeActivity home = home();
        // With no notices stored, the home list holds only its header row.
        assertEquals(1, rows(fragment(home, HomeFragment.class)).size());
        home.findViewById(R.id.ibtn_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> order = rows(fragment(home, OrderFragment.class));
        assertEquals(3, order.size());
        // With the table empty, the order tab still shows a system-message placeholder row between
        // its first and last rows.
        assertTrue(order.get(1), order.get(1).contains("系统消息|") && order.get(1).contains("可以用微信支付宝缴费了|想想都会偷偷的笑"));
    }

    @Test
    public void locationFromTheSettingBecomesTheCurrentCity() {
        System.setProperty("cqbrt.location.city", "北京市");
        // Globals.currentLoc is static and may keep a city from an earlier test, so it is reset so
        // that the wait below can only pass on a fresh value.
        Globals.currentLoc = "";
        login(app);
        HomeActivity home = home();
        assertTrue(StandIn.waitFor(() -> "北京市".equals(Globals.currentLoc)));

        // a failed fix (server error) keeps the city known before
        System.setProperty("cqbrt.location.type", "167");
        System.setProperty("cqbrt.location.city", "上海市");
        // Switching to the order tab asks for another fix; after four seconds of looper time the
        // earlier city must still stand.
        home.findViewById(R.id.ibtn_order).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("北京市", Globals.currentLoc);
    }

    /** Home and order tabs locate while the screen is in front, not while another app is (each start starts one client). */
    @Test
    public void locatingStopsWhileTheHomeScreenIsStopped() {
        System.setProperty("cqbrt.location.city", "北京市");
        login(app);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        c.get().findViewById(R.id.ibtn_order).performClick();
        assertTrue(StandIn.waitFor(() -> "北京市".equals(Globals.currentLoc)));
        // While stopped, a new city and four seconds of looper time leave the old city; the
        // restart and resume then pick up the new one.
        c.pause().stop();
        System.setProperty("cqbrt.location.city", "上海市");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("北京市", Globals.currentLoc);
        c.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上海市", Globals.currentLoc);
    }

    /** The hint steps once each 5 s after its view is rebuilt: the old view's timer ends with that view. */
    @Test
    public void marqueeStepsOnceAfterTheViewIsRebuilt() {
        login(app);
        HomeActivity home = home();
        // The order tab is opened first, so OrderFragment exists for the loop; fragment() would
        // otherwise return null.
        home.findViewById(R.id.ibtn_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = Arrays.asList("搜索", "表号", "淘宝聚惠", "买电器 上京东");
        for (Fragment f : new Fragment[] {fragment(home, HomeFragment.class), fragment(home, OrderFragment.class)}) {
            home.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
            home.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            TextView hint = f.getView().findViewById(R.id.umt_home_scroll);
            // names holds the hint cycle in order, and (i + 1) % 4 wraps the last entry back to
            // "搜索". For example, i = 2 ("淘宝聚惠") expects "买电器 上京东" after five seconds. A text not
            // in the list gives i = -1, which expects "搜索".
            int i = names.indexOf(hint.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(names.get((i + 1) % 4), hint.getText().toString());
        }
    }

    @Test
    public void userCenterShowsTheUserAndOpensItsEntries() throws Exception {
        login(app);
        HomeActivity home = home();
        home.findViewById(R.id.ibtn_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View v = fragment(home, UserCenterFragment.class).getView();
        TextView nick = v.findViewById(R.id.tvName_fragment_profile);
        // The nickname is awaited because it is filled in only after the screen has loaded the
        // user.
        assertTrue(StandIn.waitFor(() -> "测试用户".equals(nick.getText().toString())));

        v.findViewById(R.id.user_message).performClick();
        assertTrue(StandIn.started(home, MessageCenterActivity.class) != null);
        v.findViewById(R.id.llHead_fragment_profile).performClick();
        Intent detail = StandIn.started(home, UserdetailActivity.class);
        // The detail screen gets the user as JSON text in the "info" extra; the check looks for
        // the nickname field inside that text.
        assertTrue(detail.getStringExtra("info").contains("\"nickname\":\"测试用户\""));
        v.findViewById(R.id.user_setting).performClick();
        assertTrue(StandIn.started(home, SettingActivity.class) != null);
        v.findViewById(R.id.user_devs).performClick();
        assertEquals("from_usercenter", StandIn.started(home, DevsListActivity.class).getStringExtra("from"));
        v.findViewById(R.id.user_wx_offical).performClick();
        assertTrue(StandIn.started(home, WXOfficalActivity.class) != null);

        // the profile screen reports a saved change: the user center reads the user again
        server.rows("users").get(0).put("nickname", "新昵称");
        // The broadcast must carry isUpdateSuccess=true for the user center to load the user
        // again; the new nickname is then awaited.
        app.sendBroadcast(new Intent("com.xy.brt.update.userinfo").putExtra("isUpdateSuccess", true));
        assertTrue(StandIn.waitFor(() -> "新昵称".equals(nick.getText().toString())));
    }

    @Test
    public void userCenterShowsTheRefusalWhenNotLoggedIn() {
        HomeActivity home = home();
        home.findViewById(R.id.ibtn_center).performClick();
        // Without login, opening the user center only shows a toast, and the seed user's nickname
        // must not appear.
        assertTrue(StandIn.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
        TextView nick = fragment(home, UserCenterFragment.class).getView().findViewById(R.id.tvName_fragment_profile);
        assertFalse("测试用户".equals(nick.getText().toString()));
    }
}
