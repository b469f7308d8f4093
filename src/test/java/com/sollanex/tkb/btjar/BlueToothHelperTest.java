/*
 * Robolectric tests of BlueToothHelper and ScanClaHelper from the caller's side: LE and classic
 * scanning, BLE and classic links that exchange APDUs with a SimReader, bonding, and switching the
 * adapter. Each test builds the helper on a fresh Activity with a Rec that records every callback.
 * It then waits with StandIn.waitFor or idles the main looper, so queued work has run before
 * asserting. setUp calls SimReader.resetLibrary and tearDown stops the reader.
 */
package com.sollanex.tkb.btjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.sollanex.tkb.btjar.base.IConnectCallBack;
import com.sollanex.tkb.btjar.base.IScanBlueTooth;
import com.sollanex.tkb.btjar.bean.ScanDeviceBean;
import com.sollanex.tkb.btjar.exception.BTException;
import com.sollanex.tkb.btjar.exception.CardException;
import com.sollanex.tkb.btjar.helper.BlueToothHelper;
import com.sollanex.tkb.btjar.helper.classic.ScanClaHelper;
import com.sollanex.tkb.btjar.utils.AppContextUtil;
import com.xy.cqbrt.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlueToothHelperTest {
    /** Records what the library reports to its caller. */
    static class Rec implements IScanBlueTooth, IConnectCallBack {
        /**
         * Every value passed to scanTimeCallBack, in order; a countdown from 2 gives [2, 1, 0].
         */
        final List<Integer> times = new ArrayList<>();
        final List<ScanDeviceBean> found = new ArrayList<>();
        /**
         * Set on every scan report, including errors, so a null list after an error shows that
         * none was passed.
         */
        List<ScanDeviceBean> lastList;
        BTException scanError;
        BTException connectError;
        ScanDeviceBean connected;
        ScanDeviceBean disconnected;
        /**
         * Counts gattDisconnect calls, so a duplicate report shows up as 2.
         */
        int disconnects;

        @Override public void scanBlueTooth(List<ScanDeviceBean> devs, ScanDeviceBean dev, BTException e) {
            // An error report records only the exception; a normal report adds the device, so
            // found holds one entry per reported device.
            if (e != null) scanError = e; else found.add(dev);
            lastList = devs;
        }
        @Override public void scanTimeCallBack(int t) { times.add(t); }
        @Override public void devBonded(ScanDeviceBean d) { }
        @Override public void devBonding(ScanDeviceBean d) { }
        @Override public void devBondNone(ScanDeviceBean d) { }
        @Override public void gattConnect(ScanDeviceBean d) { connected = d; }
        @Override public void gattDisconnect(ScanDeviceBean d) { disconnected = d; disconnects++; }
        @Override public void connectError(BTException e) { connectError = e; }
    }

    private Activity activity;
    private final Rec rec = new Rec();
    private final SimReader reader = new SimReader();

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        SimReader.resetLibrary();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        reader.stop();
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    @Test
    public void scanFindsBleReaderOnceAndCountsDownToStop() {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BlueToothHelper bt = BlueToothHelper.getInstrance().build(activity, rec, rec);
        bt.scan(2);
        // Wait until an LE callback is registered before feeding results into it.
        assertTrue(StandIn.waitFor(() -> !shadowOf(adapter()).getLeScanCallbacks().isEmpty()));
        assertNull(rec.scanError);
        BluetoothAdapter.LeScanCallback cb = shadowOf(adapter()).getSingleLeScanCallback();
        BluetoothDevice dev = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:01");
        cb.onLeScan(dev, -60, new byte[0]);
        // The same device seen twice with different RSSI must be reported once.
        cb.onLeScan(dev, -61, new byte[0]);
        // Waiting for tick 0 means the countdown 2, 1, 0 has finished, after which the LE callback
        // must be gone.
        assertTrue(StandIn.waitFor(() -> rec.times.contains(0)));

        assertEquals(1, rec.found.size());
        assertEquals(dev, rec.found.get(0).getDevice());
        assertTrue(rec.found.get(0).isBle());
        assertEquals(1, rec.lastList.size());
        assertEquals(java.util.Arrays.asList(2, 1, 0), rec.times);
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
    }

    /** Scanning again while a scan runs starts its count anew: still one tick a second. */
    @Test
    public void scanAgainKeepsOneTickASecond() {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BlueToothHelper bt = BlueToothHelper.getInstrance().build(activity, rec, rec);
        bt.scan(10);
        // Idling delivers the first tick, 10; the second scan reports 10 again, and one more
        // second yields a single 9, so the earlier count no longer ticks.
        shadowOf(Looper.getMainLooper()).idle();
        bt.scan(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(10, 10, 9), rec.times);
        bt.stopScan();
    }

    /** A second classic scan adds no second registration: a disconnect is reported once. */
    @Test
    public void classicScanTwiceReportsADisconnectOnce() {
        AppContextUtil.init(activity);
        ScanClaHelper.getInstrance().scan(rec, rec);
        ScanClaHelper.getInstrance().scan(rec, rec);
        // Sends one ACL disconnect broadcast after two scans; with two receivers registered, it
        // would count 2.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:04")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rec.disconnects);
    }

    @Test
    public void failedScanReportsItsErrorWithoutListAndStops() {
        // With no LE feature, the scan fails with error code 1000.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        BlueToothHelper bt = BlueToothHelper.getInstrance().build(activity, rec, rec);
        bt.scan(0);
        assertTrue(StandIn.waitFor(() -> rec.scanError != null));

        // scan(0) still reports 10 as its first tick.
        assertEquals(Integer.valueOf(10), rec.times.get(0));
        assertEquals(BTException.BLUETOOTH_ERROR_CODE_1000, rec.scanError.getmErrorCode());
        assertNull(rec.lastList);
        assertTrue(rec.found.isEmpty());
        // The failed scan leaves no LE callback registered.
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void bleLinkConnectsSendsApduAndDisconnects() throws Exception {
        BluetoothDevice dev = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:02");
        // The device is served before connect is called, so the link can complete and gattConnect
        // can reach Rec.
        reader.serveGatt(shadowOf(dev), true);
        BlueToothHelper bt = BlueToothHelper.getInstrance().build(activity, rec, rec);
        bt.connect(new ScanDeviceBean(dev, -50, new byte[0]));
        assertTrue(StandIn.waitFor(() -> rec.connected != null));

        assertTrue(bt.isConnected());
        assertEquals(dev, bt.getConnectedDev().getDevice());
        // The same APDU gives a different reply depending on the third argument; both forms are
        // pinned here.
        assertEquals("03", bt.sendApdu("6300", 3000, false));
        assertEquals("0064900003", bt.sendApdu("6300", 3000, true));
        // Two services are expected from the GATT that serveGatt provides.
        assertEquals(2, bt.getServices().size());

        bt.disConnected();
        // disConnected reports through gattDisconnect, which is waited for here; afterwards the
        // helper holds no connected device.
        assertTrue(StandIn.waitFor(() -> rec.disconnected != null));
        assertFalse(bt.isConnected());
        assertNull(bt.getConnectedDev());
    }

    @Test
    public void classicLinkSendsApduFetchesRemainingDataAndFailsWhenClosed() throws Exception {
        // connectClassic returns the helper whose classic link is reported through rec.connected.
        BlueToothHelper bt = reader.connectClassic(activity, rec);
        assertTrue(StandIn.waitFor(() -> rec.connected != null));
        assertFalse(rec.connected.isBle());

        assertEquals("03", bt.sendApdu("6300", 3000, false));
        // CPU pass-through: the reader answers 61 05, the helper fetches the 5 bytes with GET RESPONSE
        assertEquals("01020304059000", bt.sendApdu("6F00A404000A", 3000, false));

        bt.disConnected();
        // On a classic link, disConnected takes effect at once, without waiting for a callback.
        assertFalse(bt.isConnected());
        try {
            bt.sendApdu("6300", 3000, false);
            fail();
        } catch (CardException e) {
            // After the disconnect, the APDU fails with error code 9999 instead of returning a
            // reply.
            assertEquals("9999", e.getErrorCode());
        }
    }

    @Test
    public void bondUnbondAndAdapterSwitch() {
        BlueToothHelper bt = BlueToothHelper.getInstrance().build(activity, rec, rec);
        BluetoothDevice dev = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:03");
        // setCreatedBond(true) makes createBond succeed, so bondDevice leaves the device
        // BOND_BONDED.
        shadowOf(dev).setCreatedBond(true);
        bt.bondDevice(new ScanDeviceBean(dev));
        assertEquals(BluetoothDevice.BOND_BONDED, dev.getBondState());

        // The device is listed in the adapter's bonded set before removeBondDev, which leaves it
        // BOND_NONE.
        shadowOf(adapter()).setBondedDevices(Collections.singleton(dev));
        bt.removeBondDev();
        assertEquals(BluetoothDevice.BOND_NONE, dev.getBondState());

        // closeblth turns the adapter off, which also makes isDevReady false; openblth returns
        // true and restores both.
        bt.closeblth();
        assertFalse(bt.isEnabled());
        assertFalse(bt.isDevReady());
        assertTrue(bt.openblth());
        assertTrue(bt.isEnabled());
        assertTrue(bt.isDevReady());
    }
}
