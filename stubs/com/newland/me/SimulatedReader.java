/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * SimulatedReader: the reader behind ConnUtils.getDeviceManager(). It holds one contact card in memory,
 * an SLE4442 (256-byte main memory, 3-byte PSC, error counter 3) or an AT88SC102 (196 bytes; security
 * code at 0x0A, application zone 1 at 0x16..0x55, erase key EZ1 at 0x56), and answers the reader's
 * pseudo-APDUs with data + status word:
 *   00 B0 00 aa ll         read ll bytes from aa
 *   00 20 00 00 ll key     verify the PSC (4442) or the security code (102): 90 00, 63 Cn (n tries left), 69 83 locked
 *   00 20 01 01 06 key     102: present the EZ1 key (security code verified first): erases zone 1 to FF
 *   00 D0 00 aa ll data    update from aa (after a verified code, else 69 82)
 * powerOn answers ATR A2 13 10 91 + 90 00 for a 4442 and 90 00 for a 102; a card of another type or no
 * card does not answer (the call fails). Tests insert, remove and read back the card with the static methods.
 */
package com.newland.me;

import android.content.Context;
import android.os.Handler;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class SimulatedReader {

    public static final int SLE4442_SIZE = 256;
    public static final int AT88SC102_SIZE = 196;
    public static final int AT88SC102_SC = 0x0A;
    public static final int AT88SC102_AZ1 = 0x16;
    public static final int AT88SC102_EZ1 = 0x56;
    private static final int AZ1_LENGTH = 64;

    static final Manager MANAGER = new Manager();

    private static ICCardType cardType;
    private static byte[] memory;
    private static byte[] psc;
    private static int triesLeft;
    private static ICCardType powered;
    private static boolean verified;

    private SimulatedReader() {
    }

    /** Puts an SLE4442 card in the slot: its main memory (256 bytes) and its PSC (3 bytes). */
    public static synchronized void insertSle4442(byte[] mainMemory, byte[] pscBytes) {
        insert(ICCardType.SLE44X2, mainMemory, SLE4442_SIZE, 3);
        psc = pscBytes.clone();
    }

    /** Puts an AT88SC102 card in the slot: its memory (196 bytes, the security code at 0x0A..0x0B). */
    public static synchronized void insertAt88sc102(byte[] cardMemory) {
        insert(ICCardType.AT88SC102, cardMemory, AT88SC102_SIZE, 4);
        psc = null;
    }

    private static void insert(ICCardType type, byte[] image, int size, int tries) {
        if (image.length != size) {
            throw new IllegalArgumentException(type + " image must be " + size + " bytes");
        }
        cardType = type;
        memory = image.clone();
        triesLeft = tries;
        powered = null;
        verified = false;
    }

    public static synchronized void removeCard() {
        cardType = null;
        memory = null;
        psc = null;
        powered = null;
        verified = false;
    }

    /** A copy of the card's memory as it is now, or null with no card. */
    public static synchronized byte[] cardImage() {
        return memory == null ? null : memory.clone();
    }

    /** Tries left to present the card's code (0: locked). */
    public static synchronized int triesLeft() {
        return triesLeft;
    }

    private static synchronized byte[] powerOn(ICCardType type) {
        if (cardType == null || type != cardType) {
            powered = null;
            throw new IllegalStateException("no " + type + " card answers in the slot");
        }
        powered = type;
        verified = false;
        return type == ICCardType.SLE44X2
                ? new byte[]{(byte) 0xA2, 0x13, 0x10, (byte) 0x91, (byte) 0x90, 0x00}
                : sw(0x90, 0x00);
    }

    private static synchronized void powerOff() {
        powered = null;
        verified = false;
    }

    private static synchronized byte[] call(ICCardType type, byte[] apdu) {
        if (powered == null || type != powered) {
            throw new IllegalStateException("card not powered as " + type);
        }
        if (apdu == null || apdu.length < 5 || apdu[0] != 0) {
            return sw(0x6E, 0x00);
        }
        int ins = apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        int addr = apdu[3] & 0xFF;
        int len = apdu[4] & 0xFF;
        if (apdu.length != (ins == 0xB0 ? 5 : 5 + len)) {
            return sw(0x67, 0x00);
        }
        if (ins != 0x20 && addr + len > memory.length) {
            return sw(0x6B, 0x00);
        }
        switch (ins) {
            case 0xB0:
                byte[] reply = Arrays.copyOf(Arrays.copyOfRange(memory, addr, addr + len), len + 2);
                reply[len] = (byte) 0x90;
                return reply;
            case 0xD0:
                if (!verified) {
                    return sw(0x69, 0x82);
                }
                System.arraycopy(apdu, 5, memory, addr, len);
                return sw(0x90, 0x00);
            case 0x20:
                byte[] key = Arrays.copyOfRange(apdu, 5, apdu.length);
                if (type == ICCardType.AT88SC102 && p1 == 1) {
                    if (!verified) {
                        return sw(0x69, 0x82);
                    }
                    if (!Arrays.equals(key, Arrays.copyOfRange(memory, AT88SC102_EZ1, AT88SC102_EZ1 + 6))) {
                        return sw(0x63, 0x00);
                    }
                    Arrays.fill(memory, AT88SC102_AZ1, AT88SC102_AZ1 + AZ1_LENGTH, (byte) 0xFF);
                    return sw(0x90, 0x00);
                }
                if (triesLeft == 0) {
                    return sw(0x69, 0x83);
                }
                byte[] code = type == ICCardType.SLE44X2 ? psc
                        : Arrays.copyOfRange(memory, AT88SC102_SC, AT88SC102_SC + 2);
                if (Arrays.equals(key, code)) {
                    verified = true;
                    triesLeft = type == ICCardType.SLE44X2 ? 3 : 4;
                    return sw(0x90, 0x00);
                }
                triesLeft--;
                return sw(0x63, 0xC0 | triesLeft);
            default:
                return sw(0x6D, 0x00);
        }
    }

    private static byte[] sw(int sw1, int sw2) {
        return new byte[]{(byte) sw1, (byte) sw2};
    }

    /** The device manager, the connected device and its IC card module, over the simulated slot. */
    static final class Manager implements DeviceManager, Device, ICCardModule {

        private DeviceConnState state = DeviceConnState.NOT_INIT;
        private DeviceConnParams params;
        private DeviceEventListener<ConnectionCloseEvent> listener;

        @Override
        public synchronized void init(Context context, String driverName, DeviceConnParams connParams,
                                      DeviceEventListener<ConnectionCloseEvent> closeListener) {
            if (!"com.newland.me.ME3xDriver".equals(driverName)) {
                throw new IllegalArgumentException("driver not found: " + driverName);
            }
            params = connParams;
            listener = closeListener;
            if (state == DeviceConnState.NOT_INIT) {
                state = DeviceConnState.DISCONNECTED;
            }
        }

        @Override
        public synchronized void connect() {
            if (state == DeviceConnState.NOT_INIT) {
                throw new IllegalStateException("device manager not initialised");
            }
            if (!(params instanceof BlueToothV100ConnParams)) {
                throw new IllegalArgumentException("unsupported connection parameters");
            }
            state = DeviceConnState.CONNECTED;
        }

        @Override
        public void disconnect() {
            final DeviceEventListener<ConnectionCloseEvent> l;
            synchronized (this) {
                if (state != DeviceConnState.CONNECTED) {
                    return;
                }
                state = DeviceConnState.DISCONNECTED;
                l = listener;
            }
            synchronized (SimulatedReader.class) {
                SimulatedReader.powerOff();
            }
            if (l != null) {
                final ConnectionCloseEvent event = new ConnectionCloseEvent(null);
                final Handler handler = l.getUIHandler();
                if (handler == null) {
                    l.onEvent(event, null);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onEvent(event, handler);
                        }
                    });
                }
            }
        }

        @Override
        public void destroy() {
            disconnect();
            synchronized (this) {
                state = DeviceConnState.NOT_INIT;
                params = null;
                listener = null;
            }
        }

        @Override
        public synchronized DeviceConnState getDeviceConnState() {
            return state;
        }

        @Override
        public synchronized Device getDevice() {
            return state == DeviceConnState.NOT_INIT ? null : this;
        }

        @Override
        public int getDriverMajorVersion() {
            return 1;
        }

        @Override
        public int getDriverMinorVersion() {
            return 0;
        }

        @Override
        public Module getStandardModule(ModuleType type) {
            return type == ModuleType.COMMON_ICCARD ? this : null;
        }

        private synchronized void checkConnected() {
            if (state != DeviceConnState.CONNECTED) {
                throw new IllegalStateException("device not connected");
            }
        }

        @Override
        public byte[] powerOn(ICCardSlot slot, ICCardType type) {
            checkConnected();
            return SimulatedReader.powerOn(type);
        }

        @Override
        public void powerOff(ICCardSlot slot, ICCardType type) {
            checkConnected();
            SimulatedReader.powerOff();
        }

        @Override
        public byte[] call(ICCardSlot slot, ICCardType type, byte[] req, long timeout, TimeUnit unit) {
            checkConnected();
            return SimulatedReader.call(type, req);
        }
    }
}
