package com.xy.cqbrt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.CardMeterMainActivity;
import com.xy.cqbrt.activity.HomeActivity;
import com.xy.cqbrt.activity.LoginActivity;
import com.xy.cqbrt.activity.PhotoWallActivity;
import com.xy.cqbrt.activity.SettingActivity;
import com.xy.cqbrt.activity.SettingSubActivity;
import com.xy.cqbrt.activity.UpdateInfoActivity;
import com.xy.cqbrt.activity.UpdateSoftActivity;
import com.xy.cqbrt.activity.UserInfoActivity;
import com.xy.cqbrt.activity.UserdetailActivity;
import com.xy.cqbrt.activity.WXOfficalActivity;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.utils.SharedPreferencesInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.StandInServer;

/** Profile edit from the user-centre tab, settings, the device owner page and the official-account page. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals text exactly;
     * null when none matches.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    /**
     * A missing name view reads as an empty string rather than failing.
     */
    private static String nickOn(HomeActivity home) {
        TextView name = home.findViewById(R.id.tvName_fragment_profile);
        return name == null ? "" : name.getText().toString();
    }

    /**
     * Writes a real 4x4 PNG, so the screens that read or upload the picked image get a decodable
     * file.
     */
    private static void png(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void profileEditUploadsAndTheUserCentreShowsIt() throws Exception {
        StartAndLoginTest.login("13800000000", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ibtn_center).performClick();
        assertTrue(StandIn.waitFor(() -> nickOn(home).equals("测试用户")));
        home.findViewById(R.id.llHead_fragment_profile).performClick();
        Intent toDetail = StandIn.started(home, UserdetailActivity.class);

        UserdetailActivity d = Robolectric.buildActivity(UserdetailActivity.class, toDetail).setup().get();
        ShadowActivity sd = shadowOf(d);
        assertEquals("男", ((TextView) d.findViewById(R.id.TextView_Info_sex)).getText().toString());
        d.findViewById(R.id.Rel_nickname).performClick();
        // Each sub-screen is started for a result, and its result intent is passed back through
        // receiveResult, since the separately built activities share no real activity stack.
        Intent toEdit = sd.getNextStartedActivityForResult().intent;
        UpdateInfoActivity edit = Robolectric.buildActivity(UpdateInfoActivity.class, toEdit).setup().get();
        ((EditText) edit.findViewById(R.id.input_update_loginName)).setText("新昵称");
        edit.findViewById(R.id.bt_update_ok).performClick();
        sd.receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("新昵称", ((TextView) d.findViewById(R.id.TextView_Info_Name)).getText().toString());

        d.findViewById(R.id.Rel_zuoji).performClick();
        Intent toPhone = sd.getNextStartedActivityForResult().intent;
        // Type 5 marks the landline field for UpdateInfoActivity.
        assertEquals("5", toPhone.getStringExtra("Type"));
        UpdateInfoActivity phone = Robolectric.buildActivity(UpdateInfoActivity.class, toPhone).setup().get();
        ((EditText) phone.findViewById(R.id.input_update_loginName)).setText("023-61234567");
        phone.findViewById(R.id.bt_update_ok).performClick();
        sd.receiveResult(toPhone, Activity.RESULT_OK, shadowOf(phone).getResultIntent());

        d.findViewById(R.id.Rel_headImg).performClick();
        // The head-image row opens a dialog whose album button starts PhotoWallActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_add_insert).performClick();
        Intent toAlbum = sd.getNextStartedActivityForResult().intent;
        assertEquals(PhotoWallActivity.class.getName(), toAlbum.getComponent().getClassName());
        File picked = new File(app.getExternalCacheDir(), "picked.png");
        png(picked);
        // Returning a picked path makes the page start the crop intent for that file.
        sd.receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putExtra("path", picked.getPath()));
        Intent crop = sd.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's output Uri names the file the page will read, so a PNG is written there
        // before the crop result comes back.
        png(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        sd.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));

        d.findViewById(R.id.tvRight_title_layout).performClick();
        assertTrue(StandIn.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject u = server.rows("users").get(0);
        assertEquals("新昵称", u.optString("nickname"));
        assertEquals("023-61234567", u.optString("Telephone"));
        assertFalse(u.optString("headUrl").isEmpty());
        // The user centre in the home activity must refresh to the new nickname.
        assertTrue(StandIn.waitFor(() -> nickOn(home).equals("新昵称")));
    }

    @Test
    public void settingsAboutVersionCacheAndLogout() throws Exception {
        StartAndLoginTest.login("13800000000", "123456");
        // Globals are static and outlive a test, so the flag is set here and put back after the
        // upgrade case.
        Globals.isNeedUpgrade = false;
        File cached = new File(app.getCacheDir(), "junk.bin");
        // A 2048-byte file in the cache directory makes the shown cache size non-zero; clearing
        // must show 0B.
        new FileOutputStream(cached).close();
        java.nio.file.Files.write(cached.toPath(), new byte[2048]);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = s.findViewById(R.id.setting_tv_clear_cache);
        assertNotEquals("0B", size.getText().toString());
        s.findViewById(R.id.setting_cache).performClick();
        assertEquals("0B", size.getText().toString());
        assertEquals("您已成功清理缓存", ShadowToast.getTextOfLatestToast());

        s.findViewById(R.id.setting_check_version).performClick();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        Globals.isNeedUpgrade = true;
        Globals.updateUrl = server.base() + "static/app.apk";
        s.findViewById(R.id.setting_check_version).performClick();
        assertTrue(StandIn.waitFor(() -> StandIn.started(s, UpdateSoftActivity.class) != null));
        Globals.isNeedUpgrade = false;

        s.findViewById(R.id.setting_about).performClick();
        Intent about = StandIn.started(s, SettingSubActivity.class);
        assertEquals("about", about.getStringExtra("FLAG"));
        SettingSubActivity sub = Robolectric.buildActivity(SettingSubActivity.class, about).setup().get();
        assertEquals("版本号：1.0", ((TextView) sub.findViewById(R.id.tv_about_app_version)).getText().toString());

        s.findViewById(R.id.setting_login_out).performClick();
        // The logout click shows a confirmation whose confirm button is found by its text and
        // clicked.
        withText(s.getWindow().getDecorView(), "确定").performClick();
        assertNotNull(StandIn.started(s, LoginActivity.class));
        assertTrue(s.isFinishing());
        // Logging out clears the stored gas phone number and the login flag.
        assertEquals("", SharedPreferencesInfo.getTagString(app, "fuelGas_phone_num"));
        assertFalse(SharedPreferencesInfo.getTagBoolean(app, "login", true));
    }

    @Test
    public void deviceOwnerPageOpensThePayScreen() {
        DeviceBindInfo info = new DeviceBindInfo();
        info.userName = "张三";
        // The balance is in hundredths: -1250 shows as -12.5 元.
        info.balance = -1250;
        UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(app, UserInfoActivity.class).putExtra("DeviceInfo", info)).setup().get();
        assertEquals("张三", ((TextView) u.findViewById(R.id.tv_machine_name)).getText().toString());
        assertEquals("-12.5 元", ((TextView) u.findViewById(R.id.tv_machine_balance)).getText().toString());
        u.findViewById(R.id.ll_real_pay).performClick();
        // The pay screen receives the same DeviceBindInfo as a serializable extra.
        Intent pay = StandIn.started(u, CardMeterMainActivity.class);
        assertEquals("张三", ((DeviceBindInfo) pay.getSerializableExtra("DeviceInfo")).userName);
    }

    @Test
    public void officialAccountLongPressOpensWeChatOnlyWhenInstalled() throws Exception {
        // With checkActivities on, Robolectric refuses intents that no registered activity
        // resolves, so the first long press meets no WeChat.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WXOfficalActivity w = Robolectric.buildActivity(WXOfficalActivity.class).setup().get();
        w.findViewById(R.id.tv_wx_offical_code).performLongClick();
        assertEquals("检查到您手机没有安装微信，请安装后使用该功能", ShadowToast.getTextOfLatestToast());

        // Registering the WeChat launcher activity with a MAIN/LAUNCHER filter makes the page find
        // it installed; the long press then toasts the save message and starts WeChat.
        ComponentName wx = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wx);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wx, launcher);
        w.findViewById(R.id.tv_wx_offical_code).performLongClick();
        assertEquals("截图已保存,请打开微信长按识别", ShadowToast.getTextOfLatestToast());
        assertEquals(wx, shadowOf(w).getNextStartedActivity().getComponent());
    }
}
