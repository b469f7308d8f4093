package com.xy.cqbrt.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.activity.HomeActivity;
import com.xy.cqbrt.activity.LoginActivity;
import com.xy.cqbrt.activity.SplashActivity;
import com.xy.cqbrt.aes.AESOperator;
import com.xy.cqbrt.db.CityDao;
import com.xy.cqbrt.model.*;
import com.xy.cqbrt.utils.LoginAndRedisterUtil;
import com.xy.cqbrt.utils.SharedPreferencesInfo;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import backend.StandInServer;

/** The app's wire layer (WebServiceIf, VolleyRequest, AESOperator) against the backend stand-in, one test per call family. */
@RunWith(RobolectricTestRunner.class)
public class WireTest {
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
        Object[] got = new Object[1];
        c.accept(new WebServiceIf.IResponseCallback() {
            public void onResponse(Object obj) {
                got[0] = obj;
            }

            public void onErrorResponse(VolleyError error) {
                got[0] = error;
            }
        });
        assertTrue(StandIn.waitFor(() -> got[0] != null));
        return got[0];
    }

    private ResponseObject res(Consumer<WebServiceIf.IResponseCallback> c, String resCode) {
        ResponseObject r = (ResponseObject) call(c);
        assertEquals(r.header.resMsg, resCode, r.header.resCode);
        return r;
    }

    /** The body as the screens read it: Gson over the map's text (pattern A) or over the whole answer (pattern B). */
    private <T> T a(ResponseObject r, Class<T> cls) {
        return gson.fromJson(String.valueOf(r.body), cls);
    }

    private <T> T b(ResponseObject r, Class<T> cls) {
        return gson.fromJson(gson.toJson(r), cls);
    }

    private void login() {
        LoginRequestBody q = new LoginRequestBody();
        q.phoneNum = PHONE;
        q.password = MD5;
        ResponseObject r = res(cb -> WebServiceIf.login(app, q, cb), "1");
        LoginAndRedisterUtil.saveLoginInfo(app, PHONE, MD5, b(r, LoginResponseObject.class));
    }

    private JSONObject row(String table, String key, Object value) {
        for (JSONObject o : server.rows(table))
            if (String.valueOf(o.opt(key)).equals(String.valueOf(value)))
                return o;
        return null;
    }

    @Test
    public void splashAutoLoginGoesHomeAndCachesTheCities() throws Exception {
        SharedPreferencesInfo.saveTagBoolean(app, "activate", false);
        SharedPreferencesInfo.saveTagString(app, SharedPreferencesInfo.PHONE_NUM, PHONE);
        SharedPreferencesInfo.saveTagString(app, SharedPreferencesInfo.USER_PSW, MD5);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(StandIn.waitFor(() -> StandIn.started(splash, HomeActivity.class) != null));
        assertTrue(SharedPreferencesInfo.getTagBoolean(app, "login", false));
        assertEquals(row("users", "id", "1").getString("token"), SharedPreferencesInfo.getTagString(app, "token"));
        assertTrue(StandIn.waitFor(() -> "500100".equals(CityDao.getCityID(app, "重庆"))));
    }

    @Test
    public void loginScreenShowsTheServersRefusalThenLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((com.xy.cqbrt.view.TransparentInput) login.findViewById(com.xy.cqbrt.R.id.loginFieldPhoneNum_login))
                .getEditText().setText(PHONE);
        android.widget.EditText psw = ((com.xy.cqbrt.view.TransparentInput) login
                .findViewById(com.xy.cqbrt.R.id.loginFieldPsw_login)).getEditText();
        psw.setText("654321");
        login.findViewById(com.xy.cqbrt.R.id.btnLogin_login).performClick();
        assertTrue(StandIn.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        psw.setText("123456");
        login.findViewById(com.xy.cqbrt.R.id.btnLogin_login).performClick();
        assertTrue(StandIn.waitFor(() -> StandIn.started(login, HomeActivity.class) != null));
        assertEquals("1", SharedPreferencesInfo.getTagString(app, "userId"));
    }

    @Test
    public void companiesOfACity() throws Exception {
        login();
        GetCompanyListRequestBody q = new GetCompanyListRequestBody();
        q.cityCode = "500100";
        List<CompanyInfo> l = a(res(cb -> WebServiceIf.getCompanyList(app, q, cb), "1"),
                GetCompanyListResponseBody.class).companyList;
        assertEquals("151", l.get(0).id);
        assertEquals("重庆燃气", l.get(0).companyName);
        q.cityCode = "110100";
        assertTrue(a(res(cb -> WebServiceIf.getCompanyList(app, q, cb), "1"),
                GetCompanyListResponseBody.class).companyList.isEmpty());
    }

    @Test
    public void registerWithTheIssuedCodeThenResetThePassword() throws Exception {
        String phone = "13900000001";
        VerifyCodeRequestBody v = new VerifyCodeRequestBody();
        v.phoneNo = phone;
        v.type = "1";
        String code = b(res(cb -> WebServiceIf.getVerifyCode(app, v, cb), "1"), VerifyCodeResponseObject.class)
                .body.verifycode;
        assertEquals(server.verifyCode(phone), code);
        RegisterRequestBody reg = new RegisterRequestBody();
        reg.phoneNum = phone;
        reg.password = MD5;
        reg.verifyCode = "000000".equals(code) ? "111111" : "000000";
        assertEquals("验证码错误或已过期", res(cb -> WebServiceIf.register(app, reg, cb), "0").header.resMsg);
        reg.verifyCode = code;
        res(cb -> WebServiceIf.register(app, reg, cb), "1");
        assertEquals("该手机号已注册", res(cb -> WebServiceIf.getVerifyCode(app, v, cb), "0").header.resMsg);

        v.type = "2";
        ForgetPwdRequestBody f = new ForgetPwdRequestBody();
        f.phoneNum = phone;
        f.verifyCode = b(res(cb -> WebServiceIf.getVerifyCode(app, v, cb), "1"), VerifyCodeResponseObject.class)
                .body.verifycode;
        f.password = DigestUtils.md5Hex("abcdef");
        res(cb -> WebServiceIf.forgetPwd(app, f, cb), "1");
        assertEquals(f.password, row("users", "phone", phone).getString("password"));
    }

    @Test
    public void loggedInUserChangesPasswordAndPhone() throws Exception {
        login();
        UpdatePwdRequestBody p = new UpdatePwdRequestBody();
        p.oldPwd = DigestUtils.md5Hex("000000");
        p.newPwd = DigestUtils.md5Hex("abcdef");
        assertEquals("原密码错误", res(cb -> WebServiceIf.updatePwd(app, p, cb), "0").header.resMsg);
        p.oldPwd = MD5;
        res(cb -> WebServiceIf.updatePwd(app, p, cb), "1");
        assertEquals(p.newPwd, row("users", "id", "1").getString("password"));

        VerifyCodeRequestBody v = new VerifyCodeRequestBody();
        v.phoneNo = "13900000002";
        v.type = "3";
        ResponseObject r = res(cb -> WebServiceIf.getVerifyCodeLogin(app, v, cb), "1");
        UpdatePhoneRequestBody u = new UpdatePhoneRequestBody();
        u.phone = v.phoneNo;
        u.verifyCode = gson.fromJson(gson.toJson(r.body), VerifyCodeResponseObject.VerifyCodeResponseBody.class).verifycode;
        res(cb -> WebServiceIf.updatePhone(app, u, cb), "1");
        assertEquals("13900000002", row("users", "id", "1").getString("phone"));
    }

    @Test
    public void userInfoWithAnAvatarUpload() throws Exception {
        login();
        File png = File.createTempFile("cut-", ".png");
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, (byte) 0xff};
        Files.write(png.toPath(), image);
        UpdateInfoRequestBody q = new UpdateInfoRequestBody();
        q.nickname = "新昵称";
        q.sex = "0";
        String s = (String) call(cb -> WebServiceIf.updateUserInfo(app, q, png, cb));
        assertEquals("1", gson.fromJson(s, ResponseObject.class).header.resCode);

        UserInfo info = b(res(cb -> WebServiceIf.getUserInfo(app, new RequestBody(), cb), "1"),
                GetUserInfoResponseObject.class).body;
        assertEquals("新昵称", info.nickname);
        assertEquals("0", info.sex);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(info.headUrl).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            assertTrue(Arrays.equals(image, in.readAllBytes()));
        }
    }

    @Test
    public void queryBindListAndUnbindADevice() throws Exception {
        login();
        DevsListRequestBody q = new DevsListRequestBody();
        q.companyId = "151";
        q.userNumber = q.deviceNumber = "10010004";
        List<DeviceUnbindInfo> found = a(res(cb -> WebServiceIf.getDevsList(app, q, cb), "1"),
                DevsListResponseBody.class).deviceList;
        assertEquals("赵六", found.get(0).userName);
        BindDevRequestBody bind = new BindDevRequestBody();
        bind.deviceId = found.get(0).id;
        assertEquals("绑定成功", res(cb -> WebServiceIf.bindDev(app, bind, cb), "1").header.resMsg);
        assertEquals("该设备已绑定", res(cb -> WebServiceIf.bindDev(app, bind, cb), "0").header.resMsg);
        List<DeviceBindInfo> mine = a(res(cb -> WebServiceIf.getBindDevs(app, cb), "1"),
                GetBindDevResponseBody.class).bindDeviceList;
        assertEquals(4, mine.size());
        assertEquals(Integer.valueOf(158), mine.get(3).theCompanyId);

        DeleteDevRequestBody del = new DeleteDevRequestBody();
        del.appDeviceBindId = "1004";
        res(cb -> WebServiceIf.deleteBindDev(app, del, cb), "1");
        res(cb -> WebServiceIf.deleteBindDev(app, del, cb), "0");
        assertEquals(3, a(res(cb -> WebServiceIf.getBindDevs(app, cb), "1"),
                GetBindDevResponseBody.class).bindDeviceList.size());
    }

    private String order(int deviceId, int rechargeType, Integer money, Integer gas) {
        CreateOrderRequestBody q = new CreateOrderRequestBody();
        q.deviceId = deviceId;
        q.rechargeType = rechargeType;
        q.tradeType = 0;
        q.money = money;
        q.gasDosage = gas;
        return b(res(cb -> WebServiceIf.getOrderTokenId(app, q, cb), "1"), CreateOrderResponseObject.class)
                .body.outTradeNo;
    }

    private int state(String outTradeNo) {
        PayResultRequestBody q = new PayResultRequestBody();
        q.outTradeNo = outTradeNo;
        return a(res(cb -> WebServiceIf.getPayResult(app, q, cb), "1"), PayResultResponseBody.class).state;
    }

    @Test
    public void anOrderStaysUnpaidUntilMarkedPaid() throws Exception {
        login();
        String no = order(3001, 1, 5000, null);
        assertEquals(0, state(no));
        assertEquals(0, state(no));
        assertTrue(server.markPaid(no));
        assertEquals(1, state(no));
        assertEquals(3750, row("accounts", "id", "1001").getInt("balance"));

        CreateOrderRequestBody zero = new CreateOrderRequestBody();
        zero.deviceId = 3001;
        zero.rechargeType = 1;
        zero.money = 0;
        assertEquals("请输入正确的金额", res(cb -> WebServiceIf.getOrderTokenId(app, zero, cb), "0").header.resMsg);
        zero.deviceId = 3004;
        zero.money = 100;
        assertEquals("设备未绑定", res(cb -> WebServiceIf.getOrderTokenId(app, zero, cb), "0").header.resMsg);
    }

    @Test
    public void gasAndMoneyByTheTieredPrice() throws Exception {
        login();
        // 280 m3 bought this year; the first tier ends at 300 m3: 20 x 2.52 + 10 x 3.02 yuan
        GasToMoneyRequestBody g = new GasToMoneyRequestBody();
        g.deviceInformationId = "3003";
        g.theCompanyID = "158";
        g.gasDosage = "30";
        assertEquals("8060", b(res(cb -> WebServiceIf.gasToMoney(app, g, cb), "1"), GasToMoneyResponseObject.class)
                .body.gasMoney);
        MoneyToGasRequestBody m = new MoneyToGasRequestBody();
        m.deviceInformationId = "3003";
        m.theCompanyID = "158";
        m.money = "8100";
        MoneyToGasResponseModel back = a(res(cb -> WebServiceIf.moneyToGas(app, m, cb), "1"),
                MoneyToGasResponseModel.class);
        assertEquals("30", back.gasDosage);
        assertEquals("40", back.change);
        MoneyToGasRequestBodyList list = new MoneyToGasRequestBodyList();
        list.deviceInformationId = "3003";
        list.moneyList = Arrays.asList(new MoneyToGasListModel());
        list.moneyList.get(0).money = 8100;
        list.moneyList.get(0).id = 7;
        MoneyToGasReseponseList item = a(res(cb -> WebServiceIf.moneyToGasList(app, list, cb), "1"),
                MoneyToGasResponseListModel.class).moneyList.get(0);
        assertEquals(Integer.valueOf(30), item.gasDosage);
        assertEquals("7", item.id);
        g.gasDosage = "abc";
        assertEquals("请输入正确的气量", res(cb -> WebServiceIf.gasToMoney(app, g, cb), "0").header.resMsg);
    }

    @Test
    public void recordsPageByPage() throws Exception {
        login();
        assertTrue(server.markPaid(order(3001, 1, 2000, null)));
        GasRecordRequestBody q = new GasRecordRequestBody();
        q.appDeviceBindId = "1001";
        q.page = "1";
        List<GasRecordInfo> l = a(res(cb -> WebServiceIf.getGasRecordList(app, q, cb), "1"),
                GasRecordResponseBody.class).appGasRecord;
        assertEquals(2, l.size());
        assertEquals(Integer.valueOf(2000), l.get(0).money);
        q.page = "2";
        ResponseObject r = res(cb -> WebServiceIf.getGasRecordList(app, q, cb), "1");
        assertEquals("暂无记录", r.header.resMsg);
        assertTrue(a(r, GasRecordResponseBody.class).appGasRecord.isEmpty());
    }

    @Test
    public void aPaidTransferWaitsForTheCardThenIsWritten() throws Exception {
        login();
        assertTrue(server.markPaid(order(3003, 2, 3000, null)));
        QuanCunRequestBody q = new QuanCunRequestBody();
        q.userId = "2003";
        QuanCunRecordInfo t = a(res(cb -> WebServiceIf.getSelfDeviceRecord(app, q, cb), "1"),
                QuanCunResponseBody.class).transferList.get(0);
        assertEquals(Integer.valueOf(0), t.status);
        GetNotWriteCardRequestBody n = new GetNotWriteCardRequestBody();
        n.setDeviceInformationId(3003);
        n.setUserId(2003);
        assertEquals((int) t.id, a(res(cb -> WebServiceIf.getNotWriteCard(app, n, cb), "1"),
                NotWriteCardResponseBody.class).transfer.getId());

        QuanCunUpdateRequestBody w = new QuanCunUpdateRequestBody();
        w.transferId = t.id;
        w.serialNumber = "SD0001";
        res(cb -> WebServiceIf.updateWriteStatus(app, w, cb), "1");
        assertEquals(1, row("transfers", "id", t.id).getInt("status"));
        assertEquals("该记录已写卡", res(cb -> WebServiceIf.updateWriteStatus(app, w, cb), "0").header.resMsg);
        assertEquals("暂无待写卡记录", res(cb -> WebServiceIf.getNotWriteCard(app, n, cb), "0").header.resMsg);
    }

    @Test
    public void aPaidCebOrderShowsAsNotWrittenInTheCebRecords() throws Exception {
        login();
        CreateOrderRequestBody q = new CreateOrderRequestBody();
        q.deviceId = 3003;
        q.tradeType = 3;
        q.rechargeType = 1;
        q.money = 5040;
        q.gasDosage = 20;
        int id = b(res(cb -> WebServiceIf.createOrderForCeb(app, q, cb), "1"), CebCreateOrderResponseObject.class)
                .body.orderId;
        GasRecordRequestBody r = new GasRecordRequestBody();
        r.appDeviceBindId = "1003";
        r.page = "1";
        assertTrue(a(res(cb -> WebServiceIf.cardGasRecordCeb(app, r, cb), "1"), CebPayDetailsResponseBody.class)
                .appGasRecord.isEmpty());
        assertTrue(server.markPaid(row("orders", "id", id).getString("outTradeNo")));
        CebPayDetailsModel m = a(res(cb -> WebServiceIf.cardGasRecordCeb(app, r, cb), "1"),
                CebPayDetailsResponseBody.class).appGasRecord.get(0);
        assertEquals(Integer.valueOf(id), m.appOrderId);
        assertEquals("5040", m.money);
        assertEquals(Integer.valueOf(1), m.asTable);
        assertEquals(Integer.valueOf(0), m.status);
    }

    @Test
    public void messagesListedThenRead() throws Exception {
        login();
        MessageListRequestBody q = new MessageListRequestBody();
        q.messageType = "0";
        PushMessageInfo m = a(res(cb -> WebServiceIf.getMessageList(app, q, cb), "1"),
                MessageListResponseBody.class).appPushMessageList.get(0);
        assertEquals(0, m.messageState);
        MessageReadedRequestBody r = new MessageReadedRequestBody();
        r.messageType = "0";
        r.messageId = String.valueOf(m.id);
        res(cb -> WebServiceIf.setMessageReaded(app, r, cb), "1");
        assertEquals(1, a(res(cb -> WebServiceIf.getMessageList(app, q, cb), "1"),
                MessageListResponseBody.class).appPushMessageList.get(0).messageState);
        r.messageType = "-1";
        r.messageId = null;
        res(cb -> WebServiceIf.setMessageReaded(app, r, cb), "1");
        q.messageType = "3";
        assertEquals(1, a(res(cb -> WebServiceIf.getMessageList(app, q, cb), "1"),
                MessageListResponseBody.class).appPushMessageList.get(0).messageState);
    }

    @Test
    public void complaintsCreatedThenListed() throws Exception {
        login();
        CRCreateRequestBody c = new CRCreateRequestBody();
        c.messageType = "2";
        c.deviceId = "1001";
        c.messageContent = "表具漏气, 请尽快处理";
        c.contactName = "张三";
        c.phoneOne = PHONE;
        res(cb -> WebServiceIf.subCR(app, c, cb), "1");
        CRListRequestBody q = new CRListRequestBody();
        q.deviceId = "1001";
        CRInfo i = a(res(cb -> WebServiceIf.getCRList(app, q, cb), "1"), CRListResponseBody.class)
                .appApplyMessageList.get(0);
        assertEquals("表具漏气, 请尽快处理", i.messageContent);
        assertEquals(2, i.messageType);
        c.deviceId = "1004";
        assertEquals("设备未绑定", res(cb -> WebServiceIf.subCR(app, c, cb), "0").header.resMsg);
    }

    @Test
    public void hallsAndTerminals() throws Exception {
        login();
        HollListRequestBody h = new HollListRequestBody();
        h.deviceId = "1001";
        List<HollInfo> halls = a(res(cb -> WebServiceIf.getHollList(app, h, cb), "1"),
                HollListResponseBody.class).appBusinessHallList;
        assertEquals("解放碑营业厅", halls.get(0).branchName);
        SelfDeviceListRequestBody t = new SelfDeviceListRequestBody();
        t.theCompanyID = "158";
        t.companyID = "151";
        assertEquals(2, a(res(cb -> WebServiceIf.getSelfDeviceList(app, t, cb), "1"),
                SelfDeviceListResponseBody.class).selfDeviceList.size());
    }

    @Test
    public void aStaleTokenGetsAWrongSignAndTheAppAsksForLoginAgain() throws Exception {
        login();
        SharedPreferencesInfo.saveTagString(app, "token", "0123456789abcdef0123456789abcdef");
        ResponseObject r = res(cb -> WebServiceIf.getBindDevs(app, cb), "-1");
        assertEquals("账号异常，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(null, r.body);
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        String s = (String) call(cb -> WebServiceIf.updateUserInfo(screen, new UpdateInfoRequestBody(), null, cb));
        assertEquals("-1", gson.fromJson(s, ResponseObject.class).header.resCode);
        assertEquals("系统异常,请重新登录", ShadowToast.getTextOfLatestToast());
        assertNotNull(StandIn.started(screen, LoginActivity.class));
    }

    @Test
    public void aRequestTheServerCannotReadEndsInTheErrorBranch() throws Exception {
        RequestObject o = new RequestObject("UserLogin", "1.0", "", "101", "0", "0");
        o.appData.body = new RequestBody();
        assertTrue(call(cb -> VolleyRequest.excuteString(app, server.base() + "app/appAddressList.win", o, "0", "0",
                cb)) instanceof VolleyError);
    }

    @Test
    public void aesTestKeyOfAnyLengthRoundTrips() throws Exception {
        String key = "login" + "1" + "AES_KEY_PLACEHOLDER";
        String text = "SamplePlainText1 重庆燃气";
        assertEquals(text, AESOperator.getInstance().decrypt(AESOperator.getInstance().encrypt(text, key), key));
    }
}
