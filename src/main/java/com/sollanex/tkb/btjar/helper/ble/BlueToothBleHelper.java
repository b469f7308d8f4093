/*
 * Runs request/response exchanges with a card reader over BLE GATT. connectDev opens the link, and
 * gattCallback discovers the reader service and turns on notifications; only after that does ready
 * set connected and report gattConnect. sendApdu writes a frame in 20-byte packets, and each
 * packet waits on the writeDone semaphore that onCharacteristicWrite releases. It then joins the
 * notification packets that onCharacteristicChanged pushed into recvQueue until a 50 ms silence.
 * The writes and the first read share one deadline. close releases the GATT and clears connected,
 * so later writes fail with 9999.
 */
package com.sollanex.tkb.btjar.helper.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.sollanex.tkb.btjar.base.IConnectCallBack;
import com.sollanex.tkb.btjar.bean.ScanDeviceBean;
import com.sollanex.tkb.btjar.exception.BTException;
import com.sollanex.tkb.btjar.exception.CardException;
import com.sollanex.tkb.btjar.utils.AppContextUtil;
import com.sollanex.tkb.btjar.utils.ByteUtil;
import com.sollanex.tkb.btjar.utils.CardErrorUtil;
import com.sollanex.tkb.btjar.utils.L;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/****************************************
 * 功能说明:
 * BLE蓝牙连接帮助类。指令帧与传统蓝牙相同（"00"+指令），写入数据特征值，
 * 读卡器的返回帧经同一特征值的通知分包送回，一帧结束后 FRAME_GAP_MS 内无新数据即为接收完成。
 ****************************************
 */
@SuppressLint("NewApi")
public class BlueToothBleHelper {
    /** 读卡器数据服务 */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /** 读卡器数据特征值：写入指令，通知返回数据 */
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /** 标准的通知开关描述符 */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** 默认MTU下每包最多20字节 */
    private static final int PACKET_SIZE = 20;
    /**
     * Silence in milliseconds after which read treats the reply frame as complete; a reply split
     * across packets must arrive with gaps shorter than this.
     */
    private static final int FRAME_GAP_MS = 50;

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static BlueToothBleHelper blueToothBleHelper;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mCharacteristic;
    private ScanDeviceBean mDevice;
    private IConnectCallBack mCallBack;
    /**
     * Set only by ready once notifications are set up, and cleared by close and by a disconnect;
     * volatile because GATT callbacks and sendApdu may run on different threads.
     */
    private volatile boolean connected = false;
    /**
     * Holds notification packets in arrival order; it is cleared at the start of each sendApdu so
     * leftovers from an earlier exchange are not read as the reply.
     */
    private final LinkedBlockingQueue<byte[]> recvQueue = new LinkedBlockingQueue<byte[]>();
    /**
     * Starts with no permits; onCharacteristicWrite adds one per finished packet write, and write
     * takes one per packet.
     */
    private final Semaphore writeDone = new Semaphore(0);

    private BlueToothBleHelper() {
    }

    public static BlueToothBleHelper getInstance() {
        if (blueToothBleHelper == null)
            blueToothBleHelper = new BlueToothBleHelper();
        return blueToothBleHelper;
    }

    /**
     * 连接设备，结果通过 callBack 的 gattConnect / gattDisconnect / connectError 返回
     */
    public void connectDev(ScanDeviceBean device, IConnectCallBack callBack) {
        // Drops any earlier connection first, so one GATT is held at a time and connected starts
        // false.
        close();
        mDevice = device;
        mCallBack = callBack;
        // autoConnect false makes this a direct connection attempt; the outcome arrives later in
        // gattCallback.
        mGatt = device.getDevice().connectGatt(AppContextUtil.getInstance(), false, gattCallback);
        // connectGatt can return null, and then no callback follows, so the error is reported
        // here.
        if (mGatt == null) {
            callBack.connectError(new BTException("连接失败", BTException.BLUETOOTH_ERROR_CODE_1004));
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Nothing is reported yet; success waits for onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A drop after ready is the loss of a working link. A drop before ready means the
                // attempt failed, so the GATT is closed and connectError is sent instead.
                if (connected) {
                    connected = false;
                    mCallBack.gattDisconnect(mDevice);
                } else {
                    close();
                    mCallBack.connectError(new BTException("连接失败", BTException.BLUETOOTH_ERROR_CODE_1004));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic ch = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
            // Either a failed discovery or a device without the reader characteristic ends the
            // attempt.
            if (status != BluetoothGatt.GATT_SUCCESS || ch == null) {
                close();
                mCallBack.connectError(new BTException("未找到读卡器服务", BTException.BLUETOOTH_ERROR_CODE_1004));
                return;
            }
            mCharacteristic = ch;
            // Enabling notification locally does not make the device send; the client config
            // descriptor is also written when it exists.
            gatt.setCharacteristicNotification(ch, true);
            BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG_UUID);
            // 有通知描述符时等写入完成（onDescriptorWrite）再报告连接成功
            if (descriptor != null && descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    && gatt.writeDescriptor(descriptor)) {
                return;
            }
            // Reached when the descriptor is missing or its write could not be started, so the
            // connection is reported at once.
            ready();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The connected check keeps a later descriptor write from reporting gattConnect a
            // second time.
            if (!connected) {
                ready();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Wakes the write loop that is waiting on the current packet.
            writeDone.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value != null) {
                // Copied so the queued packet does not share the characteristic's value buffer.
                recvQueue.offer(value.clone());
            }
        }
    };

    /**
     * This is the only place connected becomes true.
     */
    private void ready() {
        connected = true;
        mCallBack.gattConnect(mDevice);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Only asks the link to drop; onConnectionStateChange then reports gattDisconnect, and the
     * GATT stays open until close.
     */
    public void disConnected() {
        if (mGatt != null) {
            mGatt.disconnect();
        }
    }

    /**
     * 与 BlueToothClaHelper.sendApdu 相同：返回帧第2字节为指令+1，第3、4字节为状态（9000成功），之后为数据；
     * 0x6F 指令的最后两字节为卡片状态。超时或未连接抛出 9999
     */
    public String sendApdu(String apdu, int waitTime, boolean isUnvarnishedSend) throws CardException {
        // One deadline covers every write and every first-packet wait, including the follow-up
        // exchange; with waitTime 3000, the follow-up gets whatever the first exchange left.
        long deadline = System.currentTimeMillis() + waitTime;
        // Each frame starts with a 00 byte before the command, so send[1] is the command byte
        // checked against the reply.
        byte[] send = ByteUtil.hexStr2Byte("00" + apdu);
        // Discards stray notifications before writing so the reply starts clean.
        recvQueue.clear();
        write(send, deadline);
        byte[] recv = read(deadline);
        // A 6-byte reply with 0x61 at index 4 means more data waits. Its length byte recv[5] goes
        // into a GET RESPONSE (00 C0 00 00 length) sent in a 6F frame, and that reply replaces
        // recv.
        if (recv.length == 6 && recv[4] == 0x61) {
            // 0x61 xx: 取剩余数据
            byte[] gr = {0x00, 0x6F, 0x00, (byte) 0xC0, 0x00, 0x00, recv[5]};
            write(gr, deadline);
            recv = read(deadline);
        }
        // Raw mode returns the whole reply as hex with no checks, header bytes included.
        if (isUnvarnishedSend)
            return ByteUtil.hexToStr(recv);
        // Checked frames need indexes 1 to 3, the echoed command and the two status bytes.
        if (recv.length < 4)
            throw new CardException("1003", CardErrorUtil.getErrorMsg("1003"));
        // The reply command byte must be the sent one plus one; for example, a sent 6F expects 70.
        if (send[1] + 0x01 != recv[1])
            throw new CardException("6E81", CardErrorUtil.getErrorMsg("6E81"));
        // Bytes 2 and 3 come out as lower-case hex; CardErrorUtil upper-cases codes, so a code
        // such as 6a82 still finds its message.
        String status = ByteUtil.hexToStr(recv, 2, 2);
        if (!"9000".equals(status))
            throw new CardException(status, CardErrorUtil.getErrorMsg(status));
        // For 6F frames the card's own status is in the last two bytes, and it is checked in
        // addition to the reader status.
        if (send[1] == 0x6F) {
            String sw = ByteUtil.hexToStr(recv, recv.length - 2, 2);
            if (!"9000".equals(sw))
                throw new CardException(sw, CardErrorUtil.getErrorMsg(sw));
        }
        // Returns the data after the four header bytes; for 6F frames this still ends with the
        // card's 9000.
        return ByteUtil.hexToStr(recv, 4, recv.length - 4);
    }

    /**
     * 按每包20字节写入，每包等待写入完成
     */
    private void write(byte[] data, long deadline) throws CardException {
        // Read into locals once, so a close on another thread between packets cannot turn them
        // null inside the loop.
        BluetoothGatt gatt = mGatt;
        BluetoothGattCharacteristic ch = mCharacteristic;
        if (!connected || gatt == null || ch == null)
            throw new CardException("9999", CardErrorUtil.getErrorMsg("9999"));
        L.e("SEND:" + ByteUtil.hexToStr(data));
        try {
            // For example, a 27-byte frame goes out as bytes 0-19 and then bytes 20-26.
            for (int ofs = 0; ofs < data.length; ofs += PACKET_SIZE) {
                // Clears permits left from earlier completions so that tryAcquire waits for this
                // packet's write.
                writeDone.drainPermits();
                ch.setValue(Arrays.copyOfRange(data, ofs, Math.min(data.length, ofs + PACKET_SIZE)));
                // Fails with 9999 if the write cannot start or no completion comes before the
                // deadline; once the deadline has passed, the wait is zero or negative and
                // tryAcquire returns at once.
                if (!gatt.writeCharacteristic(ch)
                        || !writeDone.tryAcquire(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS))
                    throw new CardException("9999", CardErrorUtil.getErrorMsg("9999"));
            }
        } catch (InterruptedException e) {
            throw new CardException("9999", CardErrorUtil.getErrorMsg("9999"));
        }
    }

    /**
     * 等待第一包数据直到 deadline，之后每包间隔超过 FRAME_GAP_MS 即认为接收完成
     */
    private byte[] read(long deadline) throws CardException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The first packet may take until the deadline; with a negative remaining time, poll
            // returns null at once when nothing is queued.
            byte[] packet = recvQueue.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            while (packet != null) {
                out.write(packet, 0, packet.length);
                // Later packets are joined until a 50 ms silence, so a reply longer than one
                // packet ends up in one array.
                packet = recvQueue.poll(FRAME_GAP_MS, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // On interrupt, the bytes gathered so far are still used; if none were gathered, the
            // check below gives 9999.
            e.printStackTrace();
        }
        // No bytes at all counts as a timeout, error 9999.
        if (out.size() == 0)
            throw new CardException("9999", CardErrorUtil.getErrorMsg("9999"));
        L.e("RECV:" + ByteUtil.hexToStr(out.toByteArray()));
        return out.toByteArray();
    }

    public List<BluetoothGattService> getServices() {
        // null before connectDev and after close.
        return mGatt == null ? null : mGatt.getServices();
    }

    /**
     * 关闭数据特征值的通知；从未连接时不做处理
     */
    public void unbindService() {
        if (mGatt != null && mCharacteristic != null) {
            mGatt.setCharacteristicNotification(mCharacteristic, false);
        }
    }

    /**
     * 释放 GATT 连接；从未连接时不做处理
     */
    public void close() {
        // Cleared first so sendApdu fails with 9999 from this point on.
        connected = false;
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        // Cleared so unbindService does nothing until the next service discovery.
        mCharacteristic = null;
    }
}
