/*
 * Drives Bluetooth discovery and connection by choosing between a BLE helper and a classic helper
 * and relaying their events to the app's listeners. The caller takes the shared instance and calls
 * build to store the activity and the scan and connect listeners. It then calls scan, connect,
 * sendApdu or stopScan. A Handler timer counts a scan down once per second and starts each radio
 * on a worker thread, which first waits up to 10 seconds for the adapter to come on. Helper events
 * come back through this object's own IScanBlueTooth and IConnectCallBack methods, which repost
 * them on the UI thread and track the connected device.
 */
package com.sollanex.tkb.btjar.helper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.sollanex.tkb.btjar.base.IConnectCallBack;
import com.sollanex.tkb.btjar.base.IScanBlueTooth;
import com.sollanex.tkb.btjar.bean.ScanDeviceBean;
import com.sollanex.tkb.btjar.exception.BTException;
import com.sollanex.tkb.btjar.exception.CardException;
import com.sollanex.tkb.btjar.helper.ble.BlueToothBleHelper;
import com.sollanex.tkb.btjar.helper.ble.ScanBleHelper;
import com.sollanex.tkb.btjar.helper.classic.BlueToothClaHelper;
import com.sollanex.tkb.btjar.helper.classic.ScanClaHelper;
import com.sollanex.tkb.btjar.utils.AppContextUtil;
import com.sollanex.tkb.btjar.utils.BleUtil;
import com.sollanex.tkb.btjar.utils.CardErrorUtil;
import com.sollanex.tkb.btjar.utils.L;
import com.sollanex.tkb.btjar.utils.MyHelper;
import com.sollanex.tkb.btjar.utils.Utils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BThHelper implements IScanBlueTooth,IConnectCallBack {
    /**
     * Created on the first getInstrance call; BlueToothHelper wraps this same instance.
     */
    private static BThHelper blueToothHelper;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * The BLE scanner and connector stay null below JELLY_BEAN_MR2, so every use of them is
     * null-checked or sits behind the same SDK test.
     */
    private ScanBleHelper scanBleHelper;
    public BlueToothBleHelper blueToothBleHelper;
    private ScanClaHelper scanClaHelper;
    private BlueToothClaHelper blueToothClaHelper;

    private IScanBlueTooth iScanBlueTooth;
    private IConnectCallBack iConnectCallBack;
    /**
     * Set by gattConnect, and cleared by gattDisconnect or by getConnectedDev once neither helper
     * reports a connection.
     */
    private ScanDeviceBean connectDev;
    private Activity mActivity;

    /**
     * Created without a Looper, so it binds to the thread that first creates the singleton.
     * timerRunnable runs on that thread; the blocking openWait it reaches runs on a thread of its own.
     */
    private Handler timerHandler = new Handler();
    /**
     * Scan length in seconds; scan overwrites it before it posts the timer.
     */
    private int findTime = 40;
    /**
     * Seconds left; it drops by one per tick, and stopScan forces it to 0, so getScanTime reads 0
     * once a scan ends.
     */
    private int runTime = 0;
    /**
     * Set by scan, cleared by stopScan: a radio whose adapter came on after the stop is not started.
     */
    private volatile boolean isScanning = false;

    /**
     * scan sets this to true each time and no code in this class clears it, so scans started here
     * take the timer's mixed branch.
     */
    private boolean isMixScan = true;
    /**
     * In the non-mixed branch this picks which radio runs first; the timer flips it at half time,
     * and isFindBlePrior exposes the current choice.
     */
    private boolean findBlePrior = true;

    protected BThHelper() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (Utils.getSDK() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            scanBleHelper = ScanBleHelper.getInstrance();
            blueToothBleHelper = BlueToothBleHelper.getInstance();
        }
        scanClaHelper = ScanClaHelper.getInstrance();
        blueToothClaHelper = BlueToothClaHelper.getInstrance();
    }

    /**
     * Creates the instance lazily; it is protected so code in this package, such as
     * BlueToothHelper, can reach it.
     */
    protected static BThHelper getInstrance() {
        if (blueToothHelper == null) {
            blueToothHelper = new BThHelper();
        }
        return blueToothHelper;
    }

    /**
     * Must run before scan or connect, because the relays post through mActivity and the scan
     * error path calls iScanBlueTooth directly.
     */
    public BThHelper build(Activity mActivity, IScanBlueTooth iScanBlueTooth, IConnectCallBack iConnectCallBack) {
        this.iConnectCallBack = iConnectCallBack;
        this.iScanBlueTooth = iScanBlueTooth;
        this.mActivity = mActivity;
        AppContextUtil.init(mActivity);
        return blueToothHelper;
    }

    public BThHelper getHelper() {
        return blueToothHelper;
    }

    public void scan(int time) {
        try {
            // If this throws because the context was never initialized, the scan listener gets
            // error 1003; a time of zero or less falls back to 10 seconds.
            AppContextUtil.getInstance();
            if(time<=0){
                time = 10;
            }
        } catch (Exception e) {
            iScanBlueTooth.scanBlueTooth(null, null, new BTException("未初始化上下文对象,请在Appcation中初始化"
                    + "AppContextUtil对象", BTException.BLUETOOTH_ERROR_CODE_1003));
            return;
        }
        findTime = time;
        runTime = time;
        isMixScan = true;
        BleUtil.devs.clear();
        isScanning = true;
        // Removing the pending callback first keeps a repeated scan call from running two
        // countdowns; a delay of 0 runs the first tick, which starts the radio, as soon as the
        // handler's thread is free.
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable,0);
    }

    /**
     * Each tick reports runTime, starts a radio on the first tick and, in the non-mixed branch,
     * the other radio at findTime / 2, then decrements and reposts; at 0 it calls stopScan. For
     * scan(10) the listener sees 10, 9 and so on down to 0, which is eleven calls, with the switch
     * at 5; for scan(7) the switch falls at 3 because of integer division.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (iScanBlueTooth != null) {
                iScanBlueTooth.scanTimeCallBack(runTime);
            }
            if (runTime > 0) {
                // The mixed branch starts only the BLE scan, and only once, on the first tick.
                if(isMixScan) {
                    if (runTime == findTime) {
                        scanBle();
                    }
                }else{
                    if (runTime == findTime) {
                        if(findBlePrior){
                            scanBle();
                        }else{
                            scanCla();
                        }
                    }else if(runTime == findTime /2){
                        // The flag is flipped before the choice, so the half-time tick starts the
                        // radio that did not run first.
                        findBlePrior =!findBlePrior;
                        if(findBlePrior){
                            scanBle();
                        }else{
                            scanCla();
                        }
                    }
                }
                runTime--;
                timerHandler.postDelayed(timerRunnable, 1000);
            } else {
                stopScan();
            }
        }
    };

    public int getScanTime(){
        return runTime;
    }

    public boolean isMixScan(){
        return isMixScan;
    }

    public boolean isFindBlePrior(){
        return findBlePrior;
    }

    /**
     * Blocks in openWait on the calling thread for up to 10 seconds, then restarts the classic
     * scanner and, on JELLY_BEAN_MR2 or later, the BLE scanner; findBlePrior ends true only when
     * BLE was started.
     */
    private void scan() {
        boolean openBlthSuccess = openWait();
        if (openBlthSuccess) {
            scanClaHelper.stopScan();
            findBlePrior = false;
            if (Utils.getSDK() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                findBlePrior = true;
                scanBleHelper.stopScan();
                scanBleHelper.scan(this);
            }
            scanClaHelper.scan(this,this);
        } else {
            iScanBlueTooth.scanBlueTooth(null, null, new BTException(BTException.BLUETOOTH_ERROR_CODE_1002));
        }
    }

    /**
     * scanBle and scanCla wait for the adapter off the timer's thread, and report a failure through
     * scanBlueTooth, which relays it to the UI thread and stops the scan.
     */
    private void scanBle() {
        new Thread() {
            @Override
            public void run() {
                boolean openBlthSuccess = openWait();
                if (!isScanning) {
                    return;
                }
                if (openBlthSuccess) {
                    if (Utils.getSDK() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        scanBleHelper.stopScan();
                        scanBleHelper.scan(BThHelper.this);
                    } else {
                        // Below JELLY_BEAN_MR2 this reports 1000, and because there is no device
                        // but there is an error, scanBlueTooth also stops the scan.
                        scanBlueTooth(null, null, new BTException(BTException.BLUETOOTH_ERROR_CODE_1000));
                    }
                } else {
                    scanBlueTooth(null, null, new BTException(BTException.BLUETOOTH_ERROR_CODE_1002));
                }
            }
        }.start();
    }

    private void scanCla() {
        new Thread() {
            @Override
            public void run() {
                boolean openBlthSuccess = openWait();
                if (!isScanning) {
                    return;
                }
                if (openBlthSuccess) {
                    scanClaHelper.stopScan();
                    scanClaHelper.scan(BThHelper.this, BThHelper.this);
                } else {
                    scanBlueTooth(null, null, new BTException(BTException.BLUETOOTH_ERROR_CODE_1002));
                }
            }
        }.start();
    }

    /**
     * Requests enable when the adapter is off, then polls getState every 10 ms on a one-thread
     * pool. A 10 second timeout, or a null adapter throwing inside the poller, is caught and
     * yields false. shutdownNow interrupts the poller, so a loop that timed out ends instead of
     * spinning on.
     */
    private boolean openWait() {
        if (!isEnabled()) {
            openblth();
        }
        ExecutorService threadPool = Executors.newFixedThreadPool(1);
        Future<Boolean> future = threadPool.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                while (mBluetoothAdapter.getState() != mBluetoothAdapter.STATE_ON && !Thread.currentThread().isInterrupted()) {
                    MyHelper.sleep_ms(10);
                }
                return true;
            }
        });
        boolean openBlthSuccess = false;
        try {
            openBlthSuccess = future.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        threadPool.shutdownNow();
        return openBlthSuccess;
    }

    public void connect(ScanDeviceBean deviceBean) {
        // A bean that is not flagged as BLE is re-flagged when BleUtil.isBleDev recognises it;
        // this changes the caller's object and sends it to the BLE helper.
        if (!deviceBean.isBle()) {
            if (BleUtil.isBleDev(deviceBean)) {
                deviceBean.setIsBle(true);
            }
        }
        // This local shadows the field; the field is set only when gattConnect reports success.
        final ScanDeviceBean connectDev = deviceBean;
        // The helpers get this object as their callback, so their results pass through the relays
        // below.
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (connectDev.isBle()) {
                    if (Utils.getSDK() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        blueToothBleHelper.connectDev(connectDev, BThHelper.this);
                    } else {
                        // Unlike the relays, this reports straight to iConnectCallBack on the
                        // worker thread, not on the UI thread.
                        iConnectCallBack.connectError(new BTException("手机不支持BLE",
                                BTException.BLUETOOTH_ERROR_CODE_1000));
                    }
                } else {
                    blueToothClaHelper.connectDev(connectDev, BThHelper.this);
                }
            }
        }.start();
    }

    public boolean isConnected() {
        return (blueToothBleHelper != null && blueToothBleHelper.isConnected()) || (blueToothClaHelper != null && blueToothClaHelper.isConnected());
    }

    public void disConnected() {
        if (blueToothBleHelper != null) {
            blueToothBleHelper.disConnected();
        }
        if (blueToothClaHelper != null) {
            blueToothClaHelper.disConnected();
        }
    }

    public void stopScan() {
        // Clearing isScanning first lets a worker still inside openWait return without starting
        // its radio; zeroing runTime and removing the callback ends the countdown.
        isScanning = false;
        runTime = 0;
        timerHandler.removeCallbacks(timerRunnable);
        if (scanBleHelper != null) {
            scanBleHelper.stopScan();
        }
        if (scanClaHelper != null) {
            scanClaHelper.stopScan();
        }
    }

    public String sendApdu(String apdu, int waitTime, boolean isUnvarnishedSend) throws CardException {
        String recv;
        // A connected BLE link wins over a classic one; with neither connected, the call throws
        // CardException 9999 without sending anything.
        if (blueToothBleHelper != null && blueToothBleHelper.isConnected()) {
            recv = blueToothBleHelper.sendApdu(apdu, waitTime, isUnvarnishedSend);
        } else if (blueToothClaHelper != null && blueToothClaHelper.isConnected()) {
            recv = blueToothClaHelper.sendApdu(apdu, waitTime, isUnvarnishedSend);
        } else {
            throw new CardException("9999", CardErrorUtil.getErrorMsg("9999"));
        }
        // Logged only after a send returns; an exception from either helper skips this line.
        L.e("", "SEND:" + apdu);
        return recv;
    }

    /**
     * 与设备配对
     * <p>
     * 需添加权限 <uses-permission
     * android:name="android.permission.BLUETOOTH_ADMIN"/>
     */
    public void bondDevice(ScanDeviceBean device) {
        Boolean returnValue = false;
        try {
            // Only an unbonded device gets createBond, invoked by reflection; exceptions are
            // logged and not rethrown.
            if (device.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                returnValue = (Boolean) createBondMethod.invoke(device.getDevice());
            } else {
                device.getDevice().getBondState();
            }
        } catch (Exception e) {
            Log.e(null, e.getMessage());
        }
    }

    /**
     * 清除已配对的蓝牙设备
     */
    public void removeBondDev() {
        // Copies the bonded set into an array and removes each bond through unpairDevice, which
        // logs its own failures, so one failure does not stop the loop.
        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        BluetoothDevice[] devlist = new BluetoothDevice[devices.size()];
        devices.toArray(devlist);
        for (int i = 0; i < devlist.length; i++) {
            unpairDevice(devlist[i]);
        }
    }

    /**
     * 蓝牙解除配对 需添加权限 <uses-permission
     * android:name="android.permission.BLUETOOTH_ADMIN"/>
     */
    public void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is looked up by reflection with no parameters and invoked on the device.
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(null, e.getMessage());
        }
    }

    public boolean isDevReady() {
        return mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
    }

    public void closeblth() {
        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
        }
    }

    public boolean openblth() {
        // A missing adapter counts as success, and so does one that is already on; otherwise the
        // result only says whether enable() accepted the request, and openWait does the waiting.
        if(mBluetoothAdapter == null || mBluetoothAdapter.isEnabled()) {
            return true;
        }else {
            return mBluetoothAdapter.enable();
        }
    }

    public boolean isEnabled() {
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        } else {
            return false;
        }
    }

    public ScanDeviceBean getConnectedDev() {
        // The cached device is dropped as soon as neither helper reports a connection.
        if(!isConnected()){
            connectDev = null;
        }
        return connectDev;
    }

    public List<BluetoothGattService> getServices() {
        List<BluetoothGattService> services = null;
        // Returns null, not an empty list, when the BLE helper was not created.
        if (blueToothBleHelper != null) {
            services = blueToothBleHelper.getServices();
        }
        return services;
    }

    public void unregisterReceiver() {
        if (scanClaHelper != null) {
            scanClaHelper.unregisterReceiver();
        }
    }

    public void unbindService() {
        try {
            if (blueToothBleHelper != null) {
                blueToothBleHelper.unbindService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Relays helper results to the listener on the UI thread, adding dev to devs there before
     * forwarding. A call with no device but an error counts as a failure: stopScan runs at once on
     * the calling thread without waiting for the UI post, so a 1002 from scanBle ends the whole
     * countdown.
     */
    @Override
    public void scanBlueTooth(final List<ScanDeviceBean> devs, final ScanDeviceBean dev, final BTException e) {
        if (iScanBlueTooth != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (devs != null) devs.add(dev);
                    iScanBlueTooth.scanBlueTooth(devs, dev, e);
                }
            });
        }
        if (dev == null && e != null) {
            stopScan();
        }
    }

    /**
     * The timer reports ticks to iScanBlueTooth directly; a call that reaches this override is
     * dropped.
     */
    @Override
    public void scanTimeCallBack(int time) {

    }

    /**
     * Caches the device for getConnectedDev before relaying, so the cache is set even when no
     * listener is registered.
     */
    @Override
    public void gattConnect(final ScanDeviceBean scanDeviceBean) {
        connectDev = scanDeviceBean;
        if (iConnectCallBack != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iConnectCallBack.gattConnect(scanDeviceBean);
                }
            });
        }
    }

    /**
     * Clears the cache and relays, then unbinds and closes the BLE helper whenever it exists;
     * exceptions there are printed and not passed on.
     */
    @Override
    public void gattDisconnect(final ScanDeviceBean scanDeviceBean) {
        connectDev = null;
        if (iConnectCallBack != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iConnectCallBack.gattDisconnect(scanDeviceBean);
                }
            });
        }
        if (blueToothBleHelper != null) {
            try {
                blueToothBleHelper.unbindService();
                blueToothBleHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This relay and the bond relays below only repost to the UI thread, and they drop the event
     * when no listener is set.
     */
    @Override
    public void connectError(final BTException e) {
        if (iConnectCallBack != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iConnectCallBack.connectError(e);
                }
            });
        }
    }

    @Override
    public void devBondNone(final ScanDeviceBean scanDeviceBean) {
        if (iConnectCallBack != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iConnectCallBack.devBondNone(scanDeviceBean);
                }
            });
        }
    }

    @Override
    public void devBonding(final ScanDeviceBean scanDeviceBean) {
        if (iConnectCallBack != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iConnectCallBack.devBonding(scanDeviceBean);
                }
            });
        }

    }

    @Override
    public void devBonded(final ScanDeviceBean scanDeviceBean) {
        if (iConnectCallBack != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iConnectCallBack.devBonded(scanDeviceBean);
                }
            });
        }
    }
}
