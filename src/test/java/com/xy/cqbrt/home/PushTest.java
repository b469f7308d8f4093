/*
 * Robolectric tests of the app's push wiring: the registration id reaching the server and the
 * preferences, an id registered before login being bound once home opens, tags built from bound
 * devices, the settings switch, where a tapped notification leads, pushes that only log, and
 * clearing the device store and the tags when no device stays bound. The push state lives in the
 * static fields sStopped and sTags of JPushInterface, which the tests read and reset through
 * reflection. pushOn runs both at the start of each test, called from server(), and after it.
 * Broadcasts built by push() carry the app's package as both category and package.
 */
package com.xy.cqbrt.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.DevsListActivity;
import com.xy.cqbrt.activity.MessageCenterActivity;
import com.xy.cqbrt.activity.SettingActivity;
import com.xy.cqbrt.db.DeviceDao;
import com.xy.cqbrt.utils.SharedPreferencesInfo;

import org.json.JSONObject;
import backend.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private StandInServer server;

    @Before
    public void server() throws Exception {
        server = StandIn.server();
        pushOn();
    }

    /** The push stand-in keeps its state in statics, which outlive a test: each test starts and ends with push on, no tags. */
    @After
    public void pushOn() throws Exception {
        // The fields are static, so set and get take null as their target object.
        stand("sStopped").set(null, false);
        // A fresh empty set each time, so tags from one test cannot leak into the next.
        stand("sTags").set(null, new HashSet<String>());
    }

    /**
     * Looks up a declared field by name and makes it accessible. getDeclaredField throws
     * NoSuchFieldException if no field of that name exists, which fails the test.
     */
    private static Field stand(String name) throws Exception {
        Field f = JPushInterface.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private Intent push(String action) {
        return new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
    }

    @Test
    public void registrationIdReachesTheServerAndThePref() throws Exception {
        HomeTest.login(app);
        HomeTest.home();
        // The first user row is the one login used; the test waits for channelId to appear on that
        // same object.
        JSONObject user = server.rows("users").get(0);
        assertTrue(StandIn.waitFor(() -> user.has("channelId")));
        String regId = SharedPreferencesInfo.getTagString(app, "j_push_registration_id");
        assertFalse(TextUtils.isEmpty(regId));
        assertEquals(regId, user.getString("channelId"));
        assertEquals("3", user.getString("devicePlatform"));
    }

    @Test
    public void idRegisteredBeforeLoginIsBoundWhenHomeOpens() throws Exception {
        // init before any login; the idle lets the registration finish and its id be saved to the
        // preferences.
        JPushInterface.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        String regId = SharedPreferencesInfo.getTagString(app, "j_push_registration_id");
        assertFalse(TextUtils.isEmpty(regId));
        JSONObject user = server.rows("users").get(0);
        // No one is logged in yet, so the id has not reached the server.
        assertFalse(user.has("channelId"));
        // push switched off in the settings: no new registration comes, home sends the one it kept
        JPushInterface.stopPush(app);
        HomeTest.login(app);
        HomeTest.home();
        assertTrue(StandIn.waitFor(() -> user.has("channelId")));
        assertEquals(regId, user.getString("channelId"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void boundDevicesGiveTheirTags() throws Exception {
        HomeTest.login(app);
        DevsListActivity list = Robolectric.buildActivity(DevsListActivity.class).setup().get();
        assertTrue(StandIn.waitFor(() -> DeviceDao.getDevsCount(app) == 3));
        // A one-element array lets the waitFor lambda hand the tag set out to the assertions
        // below.
        Set<String>[] tags = new Set[1];
        assertTrue(StandIn.waitFor(() -> {
            try {
                tags[0] = (Set<String>) stand("sTags").get(null);
            } catch (Exception e) {
                // The lambda cannot throw checked reflection exceptions, so they are rethrown as
                // AssertionError.
                throw new AssertionError(e);
            }
            return !tags[0].isEmpty();
        }));
        assertTrue(tags[0].containsAll(java.util.Arrays.asList("company_158", "city_500100", "area_500103",
                "area_500105", "village_1", "purpose_1", "company_158_village_2_purpose_1", "city_500100_purpose_1")));
        // Tags are expected only for the purposes the bound devices have, so purpose_2 must be
        // absent.
        assertFalse(tags[0].contains("purpose_2"));
        list.finish();
    }

    @Test
    public void theSettingsSwitchStopsAndResumesPush() throws Exception {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CompoundButton push = s.findViewById(R.id.toggle_push);
        // Each setChecked call is checked at once, so the switch's listener must change the push
        // state synchronously.
        push.setChecked(false);
        assertTrue((Boolean) stand("sStopped").get(null));
        push.setChecked(true);
        assertFalse((Boolean) stand("sStopped").get(null));
    }

    @Test
    public void tappedNotificationOpensTheMessageCentreWithItsExtras() {
        app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.ALERT", "您的燃气表余额不足")
                .putExtra("cn.jpush.android.EXTRA", "{\"messageType\":\"1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts the screen from the application, so the started intent is read from
        // the application's shadow.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("您的燃气表余额不足", opened.getStringExtra("cn.jpush.android.ALERT"));
        assertEquals("{\"messageType\":\"1\"}", opened.getStringExtra("cn.jpush.android.EXTRA"));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP is expected as well.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // the push's type chooses the tab (停气通知); the centre opened later from the user centre starts on the first
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class, opened).setup().get();
        // Built from the push's intent, the centre opens on tab 1. Built with no extras, it opens
        // on tab 0.
        assertEquals(1, centre.<ViewPager>findViewById(R.id.viewpager_messaget_center).getCurrentItem());
        centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        assertEquals(0, centre.<ViewPager>findViewById(R.id.viewpager_messaget_center).getCurrentItem());
    }

    @Test
    public void otherPushesOnlyLog() throws Exception {
        // Each of these three broadcasts is expected only to be logged: nothing starts and nothing
        // is stored.
        app.sendBroadcast(push("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", "m"));
        app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.NOTIFICATION_ID", 7));
        app.sendBroadcast(push("cn.jpush.android.intent.CONNECTION").putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
        // a registration broadcast without its extras stops in the receiver: nothing kept or sent
        app.sendBroadcast(push("cn.jpush.android.intent.REGISTRATION"));
        // a tap that carries no extras opens nothing either
        app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_OPENED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // With no registration extras, no id is written to the preferences.
        assertTrue(TextUtils.isEmpty(SharedPreferencesInfo.getTagString(app, "j_push_registration_id")));
    }

    @SuppressWarnings("unchecked")
    private static Set<String> tags() {
        try {
            return (Set<String>) stand("sTags").get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void noBoundDeviceLeftClearsTheStoreAndTheTags() throws Exception {
        HomeTest.login(app);
        org.robolectric.android.controller.ActivityController<DevsListActivity> c =
                Robolectric.buildActivity(DevsListActivity.class).setup();
        assertTrue(StandIn.waitFor(() -> DeviceDao.getDevsCount(app) == 3 && !tags().isEmpty()));
        // The bindings are copied before clearing, because clear() empties the server's own list
        // that would be used to restore them.
        java.util.List<JSONObject> bound = new java.util.ArrayList<>(server.rows("bindings"));
        server.rows("bindings").clear(); // the last device unbound
        // Pausing and resuming the list makes it fetch the bound devices again, which now finds
        // none.
        c.pause().resume();
        assertTrue(StandIn.waitFor(() -> DeviceDao.getDevsCount(app) == 0 && tags().isEmpty()));

        server.rows("bindings").addAll(bound);
        c.pause().resume();
        assertTrue(StandIn.waitFor(() -> DeviceDao.getDevsCount(app) == 3 && !tags().isEmpty()));
        server.rows("bindings").clear();
        // The same clearing is reached by calling PushUtils.getBindDevs directly, without the list
        // screen reloading.
        com.xy.cqbrt.utils.PushUtils.getBindDevs(app);
        assertTrue(StandIn.waitFor(() -> DeviceDao.getDevsCount(app) == 0 && tags().isEmpty()));
        c.get().finish();
    }
}
