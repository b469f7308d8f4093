package com.xy.cqbrt.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.xy.cqbrt.R;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.AllTextActivity;
import com.xy.cqbrt.activity.HomeActivity;
import com.xy.cqbrt.activity.LoginActivity;
import com.xy.cqbrt.activity.RegisterActivity;
import com.xy.cqbrt.activity.SplashActivity;
import com.xy.cqbrt.activity.UpdatePhoneActivity;
import com.xy.cqbrt.activity.UpdatePwdActivity;
import com.xy.cqbrt.utils.SharedPreferencesInfo;
import com.xy.cqbrt.view.LoginInputField;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StandInServer;

/** Register, forgotten password, change of password and phone (then auto-login) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
    }

    /**
     * Every field used here is a LoginInputField; the text goes into its inner EditText.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((LoginInputField) a.findViewById(id)).getEditText().setText(text);
    }

    /** Waits for the stand-in to issue a code for phone and for its answer to reach the screen. */
    private String codeFor(String phone) {
        assertTrue(StandIn.waitFor(() -> server.verifyCode(phone) != null));
        long until = System.currentTimeMillis() + 1500;
        StandIn.waitFor(() -> System.currentTimeMillis() > until);
        return server.verifyCode(phone);
    }

    private JSONObject user(String phone) {
        for (JSONObject u : server.rows("users"))
            if (phone.equals(u.optString("phone")))
                return u;
        return null;
    }

    /**
     * Type "1" is a new account and type "2" the forgotten-password flow, as the tests below use
     * them. The code is requested only once phone and password are filled in.
     */
    private RegisterActivity register(String type, String phone, String psw) {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("type", type)).setup().get();
        type(r, R.id.inputFieldPhoneNum_register, phone);
        type(r, R.id.inputFieldPsw_register, psw);
        r.findViewById(R.id.getVerifyCode_rigister).performClick();
        return r;
    }

    @Test
    public void registerChecksCodeAndAgreementThenLogsIn() {
        RegisterActivity r = register("1", "13900000001", "abcdef");
        String code = codeFor("13900000001");
        r.findViewById(R.id.tvSer_activity_register).performClick();
        Intent text = StandIn.started(r, AllTextActivity.class);
        assertEquals("用户注册及服务协议", text.getStringExtra("title"));
        WebView page = Robolectric.buildActivity(AllTextActivity.class, text).setup().get().findViewById(R.id.wv_all_text);
        assertEquals(server.base() + "static/agreement.html", shadowOf(page).getLastLoadedUrl());

        // A wrong code is refused before the agreement is checked, and the right code with the box
        // unchecked is refused next, so these two toasts come in this order.
        type(r, R.id.inputFieldVerifyCode_register, "x" + code);
        r.findViewById(R.id.btnRegist_register).performClick();
        assertEquals(app.getString(R.string.verify_code_warning), ShadowToast.getTextOfLatestToast());
        type(r, R.id.inputFieldVerifyCode_register, code);
        r.findViewById(R.id.btnRegist_register).performClick();
        assertEquals(app.getString(R.string.agreement_error), ShadowToast.getTextOfLatestToast());

        ((CheckBox) r.findViewById(R.id.cb_activity_register)).setChecked(true);
        r.findViewById(R.id.btnRegist_register).performClick();
        assertTrue(StandIn.waitFor(() -> StandIn.started(r, HomeActivity.class) != null));
        assertEquals(DigestUtils.md5Hex("abcdef"), user("13900000001").optString("password"));
    }

    @Test
    public void forgottenPasswordReplacesTheOldOne() {
        // 13800000000 with 123456 is the seeded account, so after the reset the old password must
        // fail and the new one must work.
        RegisterActivity r = register("2", "13800000000", "654321");
        type(r, R.id.inputFieldVerifyCode_register, codeFor("13800000000"));
        r.findViewById(R.id.btnRegist_register).performClick();
        assertTrue(StandIn.waitFor(() -> "密码找回成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(r.isFinishing());

        StartAndLoginTest.typeLogin("13800000000", "123456");
        assertTrue(StandIn.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        StartAndLoginTest.login("13800000000", "654321");
    }

    private void autoLoginOpensHome() {
        // With activate stored as false, the splash is expected to go to HomeActivity on the saved
        // login instead of the guide.
        SharedPreferencesInfo.saveTagBoolean(app, "activate", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(StandIn.waitFor(() -> StandIn.started(splash, HomeActivity.class) != null));
    }

    @Test
    public void changedPasswordStillAutoLogsIn() {
        StartAndLoginTest.login("13800000000", "123456");
        UpdatePwdActivity u = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        type(u, R.id.txtvew_edit_loginpwd_old, "123456");
        // The same old and new password is refused with a toast straight after the click.
        type(u, R.id.txtvew_edit_loginpwd_new, "123456");
        u.findViewById(R.id.update_pwd_sub).performClick();
        assertEquals("新旧密码不能一样", ShadowToast.getTextOfLatestToast());
        type(u, R.id.txtvew_edit_loginpwd_new, "654321");
        u.findViewById(R.id.update_pwd_sub).performClick();
        assertTrue(StandIn.waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(DigestUtils.md5Hex("654321"), user("13800000000").optString("password"));
        autoLoginOpensHome();
    }

    @Test
    public void changedPhoneStillAutoLogsIn() {
        StartAndLoginTest.login("13800000000", "123456");
        UpdatePhoneActivity u = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
        type(u, R.id.input_phoneNum_update_phone, "13900000002");
        u.findViewById(R.id.btn_getVerify_update_phone).performClick();
        String code = codeFor("13900000002");
        // A wrong code is refused with a toast; the right one changes the phone and sends the user
        // to LoginActivity.
        type(u, R.id.input_verify_Code_update_phone, code + "1");
        u.findViewById(R.id.bt_make_update_phoneNum).performClick();
        assertEquals("验证码有误", ShadowToast.getTextOfLatestToast());
        type(u, R.id.input_verify_Code_update_phone, code);
        u.findViewById(R.id.bt_make_update_phoneNum).performClick();
        assertTrue(StandIn.waitFor(() -> StandIn.started(u, LoginActivity.class) != null));
        assertNotNull(user("13900000002"));
        autoLoginOpensHome();
    }
}
