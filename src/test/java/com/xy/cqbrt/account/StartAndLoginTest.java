/*
 * Drives the app's start and login screens under Robolectric against the StandIn server taken in
 * setUp, checking which activity each screen starts, which toast it shows and what it saves
 * through SharedPreferencesInfo. saveLogin seeds the preferences that make SplashActivity try an
 * automatic login. updateDialog edits the server's launch answer before a splash is built, so that
 * the update dialog appears. typeLogin fills and submits the login form without waiting, and login
 * also waits for HomeActivity.
 */
package com.xy.cqbrt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.ActivityGuide;
import com.xy.cqbrt.db.CityDao;
import com.xy.cqbrt.activity.HomeActivity;
import com.xy.cqbrt.activity.LoginActivity;
import com.xy.cqbrt.activity.SplashActivity;
import com.xy.cqbrt.activity.UpdateSoftActivity;
import com.xy.cqbrt.utils.SharedPreferencesInfo;
import com.xy.cqbrt.view.TransparentInput;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StandInServer;

/** Start (guide, auto-login, update dialog, download) and login against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    private StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Fetched before each test: updateDialog edits the launch JSON it holds, and its base()
        // builds the expected URLs.
        server = StandIn.server();
    }

    /**
     * The splash's start work finishes after setup() returns, so callers poll with StandIn.waitFor
     * rather than asserting at once.
     */
    private SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Sets activate to false, the value the guide leaves once entered, then saves the phone and
     * password hash the splash logs in with.
     */
    static void saveLogin(Context app, String phone, String pswMd5) {
        SharedPreferencesInfo.saveTagBoolean(app, "activate", false);
        SharedPreferencesInfo.saveTagString(app, "fuelGas_phone_num", phone);
        SharedPreferencesInfo.saveTagString(app, "fuelGas_psw", pswMd5);
    }

    @Test
    public void guideIsRecordedThenStartGoesToLogin() {
        // Entering from the guide must start LoginActivity and write activate as false; the
        // default of true in getTagBoolean makes the check fail if the key was never written.
        ActivityGuide guide = Robolectric.buildActivity(ActivityGuide.class).setup().get();
        guide.findViewById(R.id.btn_guide_enter).performClick();
        assertNotNull(StandIn.started(guide, LoginActivity.class));
        assertFalse(SharedPreferencesInfo.getTagBoolean(app, "activate", true));

        // With the guide recorded but no saved phone, the splash falls back to the login screen
        // with its toast, and it must also have stored the agreement URL from the server and
        // filled the city table.
        SplashActivity splash = splash();
        assertTrue(StandIn.waitFor(() -> StandIn.started(splash, LoginActivity.class) != null));
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(server.base() + "static/agreement.html", SharedPreferencesInfo.getTagString(app, "agreement_url"));
        assertTrue(StandIn.waitFor(() -> "500100".equals(String.valueOf(CityDao.getCityID(app, "重庆")))));
    }

    @Test
    public void savedDetailsAutoLoginOrFallBackToLogin() {
        // This is the hash loginRefusalsAndSuccess sees saved after typing 123456, so automatic
        // login succeeds, HomeActivity starts and a token is saved.
        saveLogin(app, "13800000000", "e14fcd72fc01736928c70c08a0328de5");
        SplashActivity ok = splash();
        assertTrue(StandIn.waitFor(() -> StandIn.started(ok, HomeActivity.class) != null));
        assertFalse(SharedPreferencesInfo.getTagString(app, "token").isEmpty());

        // A hash that does not match makes the same phone fail: a second splash goes to
        // LoginActivity with the server's error toast.
        saveLogin(app, "13800000000", "00000000000000000000000000000000");
        SplashActivity bad = splash();
        assertTrue(StandIn.waitFor(() -> StandIn.started(bad, LoginActivity.class) != null));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    private Dialog d;

    private SplashActivity updateDialog(boolean force) throws Exception {
        // Offers version code 2 with name 2.0 in the launch answer before the splash exists, so
        // its version check sees a newer version; force decides whether the update can be put off.
        server.launch().getJSONObject("appUpdate").put("versionCode", 2).put("versionName", "2.0").put("updateForce", force);
        SplashActivity splash = splash();
        // The dialog comes only after the launch answer arrives, so it is polled for and then
        // taken as the latest dialog shown.
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        d = ShadowDialog.getLatestDialog();
        assertEquals("版本更新 2.0", ((TextView) d.findViewById(R.id.tvTitle_dialog_update)).getText().toString());
        return splash;
    }

    @Test
    public void newerVersionLaterWithIgnoreGoesOn() throws Exception {
        SplashActivity splash = updateDialog(false);
        TextView cancel = d.findViewById(R.id.btnCancel_dialog_update);
        assertEquals("下次再说", cancel.getText().toString());
        ((CheckBox) d.findViewById(R.id.cbRemind_dialog_update)).setChecked(true);
        cancel.performClick();
        assertEquals(2, SharedPreferencesInfo.getTagInt(app, "ignore_version"));
        assertFalse(d.isShowing());
        assertTrue(StandIn.waitFor(() -> StandIn.started(splash, ActivityGuide.class) != null));
    }

    @Test
    public void forcedUpdateDownloadsTheApk() throws Exception {
        SplashActivity splash = updateDialog(true);
        // A forced update hides the remind box and turns the cancel button into an exit, leaving
        // the download as the only way on.
        assertEquals(View.GONE, d.findViewById(R.id.cbRemind_dialog_update).getVisibility());
        assertEquals("退出程序", ((TextView) d.findViewById(R.id.btnCancel_dialog_update)).getText().toString());
        d.findViewById(R.id.btnOk_dialog_update).performClick();
        Intent next = StandIn.started(splash, UpdateSoftActivity.class);
        assertNotNull(next);
        String url = next.getStringExtra("softAddress");
        assertEquals(server.base() + "static/app.apk", url);

        // Running UpdateSoftActivity must queue one DownloadManager request for the same URL,
        // request 0 in the shadow.
        Robolectric.buildActivity(UpdateSoftActivity.class, next).setup();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(url, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        // The completion broadcast for id 0 makes the activity toast that id; the waitFor result
        // is not asserted because the toast text is checked right after.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("编号：0的下载任务已经完成！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Types into the EditText inside each TransparentInput and taps login, returning at once so
     * each caller chooses what to poll for.
     */
    static LoginActivity typeLogin(String phone, String psw) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TransparentInput) login.findViewById(R.id.loginFieldPhoneNum_login)).getEditText().setText(phone);
        ((TransparentInput) login.findViewById(R.id.loginFieldPsw_login)).getEditText().setText(psw);
        login.findViewById(R.id.btnLogin_login).performClick();
        return login;
    }

    /** Logs in through the login screen; the saved login details then serve the screens that need a user. */
    static void login(String phone, String psw) {
        LoginActivity login = typeLogin(phone, psw);
        assertTrue(StandIn.waitFor(() -> StandIn.started(login, HomeActivity.class) != null));
    }

    @Test
    public void loginRefusalsAndSuccess() {
        // The first two refusals are checked straight after the click, without polling: an empty
        // phone, then a five-digit password that brings the psw_warning string. A wrong six-digit
        // password is polled for, since it needs the server's answer.
        typeLogin("", "123456");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        typeLogin("13800000000", "12345");
        assertEquals(app.getString(R.string.psw_warning), ShadowToast.getTextOfLatestToast());
        typeLogin("13800000000", "654321");
        assertTrue(StandIn.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast())));

        // Success starts HomeActivity, finishes the login screen and saves the password hash and
        // the server's userId of 1.
        LoginActivity ok = typeLogin("13800000000", "123456");
        assertTrue(StandIn.waitFor(() -> StandIn.started(ok, HomeActivity.class) != null));
        assertTrue(ok.isFinishing());
        assertEquals("e14fcd72fc01736928c70c08a0328de5", SharedPreferencesInfo.getTagString(app, "fuelGas_psw"));
        assertEquals("1", SharedPreferencesInfo.getTagString(app, "userId"));
    }
}
