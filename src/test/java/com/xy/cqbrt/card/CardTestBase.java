package com.xy.cqbrt.card;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.newland.me.SimulatedReader;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xy.cqbrt.StandIn;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.StandInServer;

/** Shared steps of the card tests: a logged-in user, the bound card meter, the reader found by discovery, cards, WeChat. */
public abstract class CardTestBase {
    static final byte[] SEED = {0x12, 0x34, 0x56};
    /** The stand-in, reset for this test (StandIn.server() resets it again, so it is called once). */
    static StandInServer server;

    @Before
    public void login() throws Exception {
        server = StandIn.loggedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SimulatedReader.removeCard();
    }

    /** The bound card meter (account 1003, card 00001234) as the device list hands it on. */
    static DeviceBindInfo device() throws Exception {
        for (JSONObject o : server.rows("accounts"))
            if (o.getString("id").equals("1003"))
                return new Gson().fromJson(o.toString(), DeviceBindInfo.class);
        return null;
    }

    /** Discovery reports the reader. */
    static void readerFound() {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(d).setName("C-ME15C-0001");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
    }

    /** An SLE4442 card numbered 00001234 holding gas m³; its PSC derives from the key seed unless wrongPsc. */
    static void insert4442(int gas, boolean wrongPsc) {
        byte[] m = new byte[256];
        m[0x26] = 0x12;
        m[0x27] = 0x34;
        System.arraycopy(SEED, 0, m, 0x28, 3);
        int v = gas * 10;
        for (int i = 0; i < 4; i++)
            m[0x2C + i] = (byte) (v >> (8 * i));
        for (int i = 32; i < 88; i += 2) {
            m[88] ^= m[i];
            m[89] ^= m[i + 1];
        }
        byte[] psc = {(byte) (0xA4 ^ SEED[2]), (byte) (0xB0 ^ SEED[1]), (byte) (0x46 ^ SEED[0])};
        if (wrongPsc)
            psc[0] ^= 1;
        SimulatedReader.insertSle4442(m, psc);
    }

    static int gas4442() {
        byte[] m = SimulatedReader.cardImage();
        int v = 0;
        for (int i = 3; i >= 0; i--)
            v = (v << 8) | (m[0x2C + i] & 0xFF);
        return v / 10;
    }

    /** An AT88SC102 card numbered 00001234 (code 5468) holding gas m³ in the unary code of its range. */
    static void insert102(int gas) {
        byte[] m = new byte[196];
        m[0x0A] = 0x54;
        m[0x0B] = 0x68;
        m[0x10] = 0x12;
        m[0x11] = 0x34;
        Arrays.fill(m, 0x56, 0x5C, (byte) 0xFF);
        m[0x16] = (byte) 0x80;
        unary(m, gas);
        SimulatedReader.insertAt88sc102(m);
    }

    static void unary(byte[] m, int gas) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < gas / 4; i++)
            s.append('f');
        s.insert(0, new String[]{"", "1", "3", "7"}[gas % 4]);
        while (s.length() < 126)
            s.insert(0, '0');
        for (int i = 0; i < 63; i++)
            m[0x17 + i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    }

    static void wechatInstalled() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    static List<JSONObject> rows(String table) {
        return server.rows(table);
    }

    /** Marks the last order paid in the stand-in and delivers what WeChat's callback delivers. */
    static void paidByWechat() throws Exception {
        assertTrue(StandIn.waitFor(StandIn::answered)); // the app holds its order's answer before WeChat calls back
        List<JSONObject> orders = rows("orders");
        server.markPaid(orders.get(orders.size() - 1).getString("outTradeNo"));
        PayResp r = new PayResp();
        r.errCode = 0;
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get().onResp(r);
    }

    static boolean toast(String text) {
        return StandIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
