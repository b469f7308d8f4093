/*
 * Simulates a card reader for the library's Bluetooth tests: answer() turns each request frame
 * into one reply frame, and serve() or serveGatt() hooks that method to a Robolectric-shadowed
 * classic socket or a shadowed GATT connection. The public fields hold the simulated card (type,
 * 256-byte memory, keys), so a test can set them up or inspect them around a run. keyOk is the
 * unlock state: each 0x63 frame clears it and a matching key frame sets it. connectClassic()
 * drives the library's classic connect until the link is up, and only then attaches serve() to the
 * socket that connect opened. stop() ends the serving thread, and resetLibrary() nulls the
 * library's singletons between tests.
 */
package com.sollanex.tkb.btjar;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.sollanex.tkb.btjar.base.IConnectCallBack;
import com.sollanex.tkb.btjar.bean.ScanDeviceBean;
import com.sollanex.tkb.btjar.ddutils.LogicCardUtil;
import com.sollanex.tkb.btjar.helper.BThHelper;
import com.sollanex.tkb.btjar.helper.BlueToothHelper;
import com.sollanex.tkb.btjar.helper.ble.BlueToothBleHelper;
import com.sollanex.tkb.btjar.helper.ble.ScanBleHelper;
import com.sollanex.tkb.btjar.helper.classic.BlueToothClaHelper;
import com.sollanex.tkb.btjar.helper.classic.ScanClaHelper;
import com.sollanex.tkb.btjar.utils.AppContextUtil;
import com.sollanex.tkb.btjar.utils.BleUtil;
import com.xy.cqbrt.StandIn;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Test helper: a card reader at the Bluetooth layer. It takes the library's frames ("00" cmd params) and answers
 * one frame each (xx, cmd+1, status 2 B, payload) over a shadowed classic socket or a simulated GATT service, with
 * an SLE4442 or AT88SC102 card held in memory.
 */
public class SimReader {
    public byte cardType = 0x03;            // 63 00 answer: 01 CPU, 02 102, 03 4442, 04 24Cxx
    public final byte[] mem = new byte[256]; // card memory (4442 main memory, or 102 memory)
    public byte[] psc = {0x12, 0x34, 0x56};   // 4442 key
    public byte[] userKey = {0x54, 0x68};     // 102 user key (SC)
    public byte[] ezKey = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    public boolean wrongCmdByte;            // answer with a command byte that is not cmd+1
    /**
     * Set only by a matching 0x33 or 0x13 key frame and cleared by 0x63. Without it, 0x32, 0x15
     * and the writes 0x38 and 0x11 answer 6982 and change nothing.
     */
    private boolean keyOk;
    private boolean ezOk;
    /**
     * Volatile because stop() runs on the test thread while the serve() thread reads it between
     * polls.
     */
    private volatile boolean running = true;

    /**
     * Builds the reply to one frame f, laid out as 00, command, parameters. The reply is a 4-byte
     * head (00, cmd+1 and two status bytes taken from sw) followed by any payload in out. Unknown
     * commands get 6d00 and no payload. For example, frame 00 63 00 with cardType 03 gives 00 64
     * 90 00 03.
     */
    byte[] answer(byte[] f) {
        int cmd = f[1] & 0xff;
        byte[] out = null;
        String sw = "9000";
        switch (cmd) {
            case 0x63:
                keyOk = false;
                ezOk = false;
                // Only a 63 frame whose parameter byte is 0 reports the card type; any other
                // parameter gets an empty payload, still with 9000.
                out = f[2] == 0 ? new byte[]{cardType} : new byte[0];
                break;
            case 0x6E:
                break;
            case 0x6F:
                // Fixed answers: with C0 as the fourth byte the payload is 01 to 05 followed by 90
                // 00, otherwise it is the two bytes 61 05.
                out = f[3] == (byte) 0xC0 ? new byte[]{1, 2, 3, 4, 5, (byte) 0x90, 0} : new byte[]{0x61, 5};
                break;
            case 0x30:
                // Reads f[3] bytes from the one-byte address f[2], so 00 30 10 04 returns
                // mem[16..19]; a range past 256 is padded with zeros by copyOfRange.
                out = Arrays.copyOfRange(mem, f[2] & 0xff, (f[2] & 0xff) + (f[3] & 0xff));
                break;
            case 0x12:
                // The address joins f[2] and f[3] as (f[2] << 4) | f[3], so 01 02 gives 18, and
                // f[4] is the length.
                int a = (f[2] << 4) | f[3];
                out = Arrays.copyOfRange(mem, a, a + (f[4] & 0xff));
                break;
            case 0x33:
            case 0x13:
                // Compares every byte after the command with psc for 0x33 or with userKey for
                // 0x13. A frame with extra or missing bytes fails, and a failure also clears an
                // earlier unlock.
                keyOk = Arrays.equals(Arrays.copyOfRange(f, 2, f.length), cmd == 0x33 ? psc : userKey);
                sw = keyOk ? sw : "6982";
                break;
            case 0x32:
                // Replaces the 4442 key with the frame's parameter bytes, so a later 0x33 must
                // send the new value.
                if (keyOk) psc = Arrays.copyOfRange(f, 2, f.length); else sw = "6982";
                break;
            case 0x15:
                // Needs the earlier unlock and compares only the bytes from index 4 on with ezKey,
                // so f[2] and f[3] take no part in the check.
                ezOk = keyOk && Arrays.equals(Arrays.copyOfRange(f, 4, f.length), ezKey);
                sw = ezOk ? sw : "6982";
                break;
            case 0x38:
            case 0x11:
                // 0x38 writes at the one-byte address f[2], with length f[3] and data from index
                // 4. 0x11 writes at (f[2] << 4) | f[3], with length f[4] and data from index 5. So
                // d is the data offset and f[d - 1] is the length.
                int at = cmd == 0x38 ? f[2] & 0xff : (f[2] << 4) | f[3];
                int d = cmd == 0x38 ? 4 : 5;
                if (keyOk) System.arraycopy(f, d, mem, at, f[d - 1] & 0xff); else sw = "6982";
                break;
            default:
                sw = "6d00";
        }
        // wrongCmdByte echoes cmd instead of cmd+1, so a test can hand the library a reply for the
        // wrong command. The two hex pairs of sw become the status bytes, so 6982 gives 69 82.
        byte[] head = {0x00, (byte) (wrongCmdByte ? cmd : cmd + 1),
                (byte) Integer.parseInt(sw.substring(0, 2), 16), (byte) Integer.parseInt(sw.substring(2), 16)};
        // copyOf pads the head with zeros to the full length, and the payload then overwrites
        // bytes 4 onward.
        byte[] r = Arrays.copyOf(head, 4 + (out == null ? 0 : out.length));
        if (out != null) System.arraycopy(out, 0, r, 4, out.length);
        return r;
    }

    /** Answers every frame the host writes on the classic socket, each reply in one write. */
    public void serve(BluetoothSocket socket) {
        // The sink holds what the host wrote on the socket; the feeder supplies what the host will
        // read from it.
        ShadowBluetoothSocket s = shadowOf(socket);
        final InputStream in = s.getOutputStreamSink();
        final OutputStream out = s.getInputStreamFeeder();
        Thread t = new Thread(() -> {
            byte[] buf = new byte[512];
            try {
                while (running) {
                    if (in.available() == 0) { // the host does not flush: poll rather than wait in read
                        Thread.sleep(5);
                        continue;
                    }
                    // Each read is taken as one whole frame, so this relies on the host writing a
                    // frame and the loop reading it before the next arrives.
                    int n = in.read(buf);
                    out.write(answer(Arrays.copyOf(buf, n)));
                    out.flush();
                }
            } catch (Exception e) {
                // link closed
            }
        });
        // A daemon thread does not keep the test JVM alive if stop() is never called; any stream
        // exception ends the loop quietly.
        t.setDaemon(true);
        t.start();
    }

    /** Drops the library's singletons and its context, as on a fresh start of the app. */
    public static void resetLibrary() throws Exception {
        // Only static, non-primitive fields typed as the class itself or as Context are nulled;
        // other static state in these classes is kept.
        Class<?>[] all = {BlueToothHelper.class, BThHelper.class, BlueToothBleHelper.class, BlueToothClaHelper.class,
                ScanBleHelper.class, ScanClaHelper.class, LogicCardUtil.class, AppContextUtil.class};
        for (Class<?> c : all) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
                        && (f.getType() == c || f.getType() == Context.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        BleUtil.devs.clear();
    }

    /** Connects the helper to this reader over the classic link (SPP socket) and starts answering on it. */
    public BlueToothHelper connectClassic(Activity activity, IConnectCallBack cb) throws Exception {
        BluetoothDevice dev = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BlueToothHelper bt = BlueToothHelper.getInstrance().build(activity, null, cb);
        bt.connect(new ScanDeviceBean(dev));
        // The socket is taken from the classic helper's private mSocket only after the helper
        // reports connected, so serve() attaches to the socket that connect opened.
        if (!StandIn.waitFor(bt::isConnected)) throw new AssertionError("classic link not up");
        Field f = BlueToothClaHelper.class.getDeclaredField("mSocket");
        f.setAccessible(true);
        serve((BluetoothSocket) f.get(BlueToothClaHelper.getInstrance()));
        return bt;
    }

    public void stop() {
        running = false;
    }

    /**
     * Makes the device a BLE reader: on connectGatt it offers the data service (write + notify characteristic with
     * its notify descriptor) and the device-information service 180A/2A29 when legal, answers each written frame by
     * a notification, and reports the link up.
     */
    public void serveGatt(ShadowBluetoothDevice device, boolean legal) {
        // The interceptor runs when the library calls connectGatt, so the services and callback
        // are in place before connect() below reports the link.
        device.setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt sg = shadowOf(gatt);
            BluetoothGattService data = new BluetoothGattService(BlueToothBleHelper.SERVICE_UUID, 0);
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(BlueToothBleHelper.CHARACTERISTIC_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            // The descriptor lets the library switch on notifications by a descriptor write, which
            // the wrapper passes through.
            ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
            data.addCharacteristic(ch);
            sg.addDiscoverableService(data);
            // With legal false the 180A service is left out, so a test can see how the library
            // treats a reader without it.
            if (legal) {
                BluetoothGattService info = new BluetoothGattService(
                        UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), 0);
                info.addCharacteristic(new BluetoothGattCharacteristic(
                        UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb"), 2, 0));
                sg.addDiscoverableService(info);
            }
            // The library's own callback is kept and wrapped; connection, discovery and descriptor
            // events pass straight through to it.
            final BluetoothGattCallback app = sg.getGattCallback();
            sg.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    app.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    app.onDescriptorWrite(g, d, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    // The reply is computed from the written value before the app's write callback
                    // runs. It is then set on the same characteristic and delivered as a
                    // notification through onCharacteristicChanged.
                    byte[] reply = answer(c.getValue());
                    app.onCharacteristicWrite(g, c, status);
                    c.setValue(reply);
                    app.onCharacteristicChanged(g, c);
                }
            });
            // Connecting only after the services and wrapper are installed means the library's
            // first callbacks already go through the wrapper.
            gatt.connect();
        });
    }
}
