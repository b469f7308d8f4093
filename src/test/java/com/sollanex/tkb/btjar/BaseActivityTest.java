/*
 * Robolectric tests of the library's BaseActivity through a minimal subclass, covering LE scan
 * callbacks, GATT links, runtime permission and location checks, and its dialogs. Each test starts
 * a fresh activity via start(), after setUp has enabled the BLE system feature. Link state is read
 * back through the helper fields that initView fills. The shared Rec from BlueToothHelperTest
 * records what the scan and connect callbacks report.
 */
package com.sollanex.tkb.btjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.sollanex.tkb.btjar.base.BaseActivity;
import com.sollanex.tkb.btjar.base.inf.OperateDialogCallBack;
import com.sollanex.tkb.btjar.bean.ScanDeviceBean;
import com.sollanex.tkb.btjar.helper.ble.BlueToothBleHelper;
import com.sollanex.tkb.btjar.helper.ble.ScanBleHelper;
import com.xy.cqbrt.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /** A screen built on the library's BaseActivity, as a caller would write one. */
    public static class ReaderActivity extends BaseActivity {
        /**
         * A platform list-item layout is enough, since the tests use no views from it.
         */
        @Override public int getLayoutID() { return android.R.layout.simple_list_item_1; }
        @Override public void initView() {
            // The tests read a.opreationHelper directly, so it must be assigned here before any
            // test step.
            opreationHelper = BlueToothBleHelper.getInstance();
            scanBleHelper = ScanBleHelper.getInstrance();
        }
    }

    private final BlueToothHelperTest.Rec rec = new BlueToothHelperTest.Rec();

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        SimReader.resetLibrary();
        // Without FEATURE_BLUETOOTH_LE, a scan reports an error instead of registering an LE
        // callback, as failedScanReportsItsErrorWithoutListAndStops shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    private ReaderActivity start() {
        // setup() drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(ReaderActivity.class).setup().get();
    }

    @Test
    public void scanConnectAndLegalDeviceCheck() {
        ReaderActivity a = start();
        a.scan(rec);
        // getSingleLeScanCallback expects exactly one registered callback, so this also checks
        // that scan registered only one.
        BluetoothAdapter.LeScanCallback cb = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        BluetoothDevice legal = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:20");
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:21");
        cb.onLeScan(legal, -40, new byte[0]);
        assertEquals(legal, rec.found.get(0).getDevice());
        a.stopScan();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        // The boolean given to serveGatt decides the outcome of isLegalDev below: with true the
        // link survives the check, and with false it is dropped.
        new SimReader().serveGatt(shadowOf(legal), true);
        a.opreationHelper.connectDev(new ScanDeviceBean(legal, -40, null), rec);
        assertTrue(a.opreationHelper.isConnected());
        a.isLegalDev();
        assertTrue(a.opreationHelper.isConnected());
        a.scan(rec); // no scan while connected
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        a.disconnect();
        assertFalse(a.opreationHelper.isConnected());

        new SimReader().serveGatt(shadowOf(other), false);
        a.opreationHelper.connectDev(new ScanDeviceBean(other, -40, null), rec);
        assertTrue(a.opreationHelper.isConnected());
        // Here the check fails after connecting, so the helper disconnects and reports it through
        // Rec.gattDisconnect with this device.
        a.isLegalDev();
        assertFalse(a.opreationHelper.isConnected());
        assertEquals(other, rec.disconnected.getDevice());
    }

    @Test
    public void asksPermissionsAndGpsWhenMissing() {
        // Coarse location is denied and both the GPS and network providers are off, so starting
        // the activity must request the permission and openGPS must act.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ReaderActivity a = start();
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_COARSE_LOCATION));

        a.openGPS();
        assertEquals("请打开GPS定位!", ShadowToast.getTextOfLatestToast());
        // openGPS opens the location source settings with startActivityForResult, which
        // Robolectric records instead of launching.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, i.getAction());
    }

    @Test
    public void radioAndOperateDialogsReportTheChoice() {
        ReaderActivity a = start();
        TextView view = new TextView(a);
        List<Integer> picked = new ArrayList<>();
        a.showRadioDialog(Arrays.asList("BLE", "经典"), 0, "连接方式", (vals, which) -> picked.add(which), view);
        AlertDialog radio = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // clickOnItem(1) picks the second label; the callback gets index 1, the label is copied
        // into the TextView and the dialog closes.
        shadowOf(radio).clickOnItem(1);
        assertEquals(Arrays.asList(1), picked);
        assertEquals("经典", view.getText().toString());
        assertFalse(radio.isShowing());

        List<String> said = new ArrayList<>();
        a.showOperateDialog(0, "提示", "断开连接?", null, true, "确定", "取消", false, new OperateDialogCallBack() {
            @Override public void confirm() { said.add("confirm"); }
            @Override public void cancel() { said.add("cancel"); }
        });
        AlertDialog op = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(op);
        op.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work queued by the button click, so the confirm callback has
        // been delivered before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("confirm"), said);
        // operateDialogShow and operateDialogDismiss act on the same dialog that showOperateDialog
        // built, so op's showing state follows them.
        a.operateDialogShow();
        assertTrue(op.isShowing());
        a.operateDialogDismiss();
        assertFalse(op.isShowing());
    }
}
