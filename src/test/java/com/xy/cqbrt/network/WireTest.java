package com.xy.cqbrt.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.LoginActivity;
import com.xy.cqbrt.model.*;
import com.xy.cqbrt.utils.LoginAndRedisterUtil;
import com.xy.cqbrt.utils.SharedPreferencesInfo;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import backend.StandInServer;

/** The app's wire layer (WebServiceIf, VolleyRequest) against the backend stand-in: its own error paths. */
@RunWith(RobolectricTestRunner.class)
public class WireTest {
    /**
     * The password goes over the wire as the MD5 hex of the plain text, both at login and when
     * saved afterwards.
     */
    private static final String PHONE = "13800000000", MD5 = DigestUtils.md5Hex("123456");
    private final Gson gson = new Gson();
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs one WebServiceIf call; returns what reached its callback (a ResponseObject, a String or a VolleyError). */
    private Object call(Consumer<WebServiceIf.IResponseCallback> c) {
        // A one-slot array, because the anonymous callback can only capture effectively final
        // locals; either callback fills it, so a ResponseObject, a raw String or a VolleyError all
        // land here.
        Object[] got = new Object[1];
        c.accept(new WebServiceIf.IResponseCallback() {
            public void onResponse(Object obj) {
                got[0] = obj;
            }

            public void onErrorResponse(VolleyError error) {
                got[0] = error;
            }
        });
        // Fails the test, instead of returning null, when neither callback fires before
        // StandIn.waitFor gives up.
        assertTrue(StandIn.waitFor(() -> got[0] != null));
        return got[0];
    }

    private ResponseObject res(Consumer<WebServiceIf.IResponseCallback> c, String resCode) {
        ResponseObject r = (ResponseObject) call(c);
        // The server's resMsg is the assertion message, so a wrong code also shows the server's
        // reason.
        assertEquals(r.header.resMsg, resCode, r.header.resCode);
        return r;
    }

    private void login() {
        LoginRequestBody q = new LoginRequestBody();
        q.phoneNum = PHONE;
        q.password = MD5;
        ResponseObject r = res(cb -> WebServiceIf.login(app, q, cb), "1");
        // Round-trips the generic ResponseObject through JSON to get the LoginResponseObject shape
        // that saveLoginInfo takes.
        LoginAndRedisterUtil.saveLoginInfo(app, PHONE, MD5, gson.fromJson(gson.toJson(r), LoginResponseObject.class));
    }

    @Test
    public void aStaleTokenGetsAWrongSignAndTheAppAsksForLoginAgain() throws Exception {
        login();
        // Overwrites the saved token after a real login, so the next signed request no longer
        // matches and comes back with resCode -1.
        SharedPreferencesInfo.saveTagString(app, "token", "0123456789abcdef0123456789abcdef");
        ResponseObject r = res(cb -> WebServiceIf.getBindDevs(app, cb), "-1");
        assertEquals("账号异常，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(null, r.body);
        // updateUserInfo is given an Activity rather than the application; on the same refusal it
        // hands back the raw response String, shows a different toast and opens LoginActivity from
        // that screen.
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        String s = (String) call(cb -> WebServiceIf.updateUserInfo(screen, new UpdateInfoRequestBody(), null, cb));
        assertEquals("-1", gson.fromJson(s, ResponseObject.class).header.resCode);
        assertEquals("系统异常,请重新登录", ShadowToast.getTextOfLatestToast());
        assertNotNull(StandIn.started(screen, LoginActivity.class));
    }

    @Test
    public void aRequestTheServerCannotReadEndsInTheErrorBranch() throws Exception {
        // The request is named UserLogin yet posted to the address-list endpoint with an empty
        // body, and the test expects it to end in onErrorResponse rather than onResponse.
        RequestObject o = new RequestObject("UserLogin", "1.0", "", "101", "0", "0");
        o.appData.body = new RequestBody();
        assertTrue(call(cb -> VolleyRequest.excuteString(app, server.base() + "app/appAddressList.win", o, "0", "0",
                cb)) instanceof VolleyError);
    }
}
