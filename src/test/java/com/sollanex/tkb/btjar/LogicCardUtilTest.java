/*
 * Robolectric tests of LogicCardUtil, the card-level API over a BlueToothHelper link to a
 * SimReader. They cover reading the card type, reading and writing 4442 and 102 memory cards with
 * their keys, and mapping refusals to CardException codes and messages. setUp puts the card number
 * 12 34 56 78 into the reader's memory at both offsets the tests read. Most tests then open a
 * classic link with connectClassic and set reader fields such as cardType or wrongCmdByte to steer
 * the replies.
 */
package com.sollanex.tkb.btjar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;

import com.sollanex.tkb.btjar.bean.ScanDeviceBean;
import com.sollanex.tkb.btjar.ddutils.LogicCardUtil;
import com.sollanex.tkb.btjar.exception.CardException;
import com.sollanex.tkb.btjar.helper.BlueToothHelper;
import com.sollanex.tkb.btjar.utils.CardTypeEnum;
import com.xy.cqbrt.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LogicCardUtilTest {
    private Activity activity;
    private final SimReader reader = new SimReader();
    private final BlueToothHelperTest.Rec rec = new BlueToothHelperTest.Rec();

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        SimReader.resetLibrary();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        byte[] number = {0x12, 0x34, 0x56, 0x78};
        System.arraycopy(number, 0, reader.mem, 0x24, 4); // 4442 card number
        System.arraycopy(number, 0, reader.mem, 0x0E, 4); // 102 card number
    }

    @After
    public void tearDown() {
        reader.stop();
    }

    /**
     * Passes only when r throws CardException with this code, compared upper-cased, and exactly
     * this message; returning normally fails the test.
     */
    private static void assertCode(String code, String msg, ThrowingRunnable r) {
        try {
            r.run();
            fail("expected " + code);
        } catch (CardException e) {
            assertEquals(code, e.getErrorCode().toUpperCase());
            assertEquals(msg, e.getMessage());
        }
    }

    /**
     * Lets lambdas and method references that throw the checked CardException be passed to
     * assertCode.
     */
    interface ThrowingRunnable {
        void run() throws CardException;
    }

    /** The README example: scan, connect to the first reader found, read a 4442 card's number. */
    @Test
    public void readmeExampleReads4442CardNumberOverBle() throws Exception {
        // The BLE feature must be on for scan to register an LE callback.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothDevice dev = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:10");
        reader.serveGatt(shadowOf(dev), true);

        BlueToothHelper bt = BlueToothHelper.getInstrance().build(activity, rec, rec);
        bt.scan(10);
        assertTrue(StandIn.waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty()));
        // Feeding the served device to the LE callback puts it first in rec.found, which connect
        // then uses.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(dev, -40, new byte[0]);
        assertTrue(StandIn.waitFor(() -> !rec.found.isEmpty()));
        bt.stopScan();
        bt.connect(rec.found.get(0));
        assertTrue(StandIn.waitFor(() -> rec.connected != null));

        LogicCardUtil card = LogicCardUtil.getInstrance();
        CardTypeEnum type = card.getCardType();
        assertEquals(CardTypeEnum.CARD4442, type);
        // Reading 4 bytes at 0x24 returns the number that setUp placed there.
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, card.readCard((byte) 0x24, 4, type));
    }

    @Test
    public void cardTypeFollowsTheReadersResetAnswer() throws Exception {
        reader.connectClassic(activity, rec);
        LogicCardUtil card = LogicCardUtil.getInstrance();
        CardTypeEnum[] want = {CardTypeEnum.CPU, CardTypeEnum.CARD102, CardTypeEnum.CARD4442, CardTypeEnum.CARD24,
                CardTypeEnum.UNKNOWN};
        for (int i = 0; i < want.length; i++) {
            // reader.cardType runs from 1 to 5, and want gives the type getCardType must return
            // for each: 1 CPU, 2 102, 3 4442, 4 24, 5 UNKNOWN.
            reader.cardType = (byte) (i + 1);
            assertEquals(want[i], card.getCardType());
        }
    }

    @Test
    public void writes4442WithItsKeysAndRefusesAWrongKey() throws Exception {
        reader.connectClassic(activity, rec);
        LogicCardUtil card = LogicCardUtil.getInstrance();
        byte[] gas = {0x10, 0x27, 0x00, 0x00};
        byte[] newKey = {0x11, 0x22, 0x33};
        // The arguments are address, current key 12 34 56, data and new key; the write leaves gas
        // at 0x2C and changes the reader's key to 11 22 33.
        card.writeCard4442((byte) 0x2C, new byte[]{0x12, 0x34, 0x56}, gas, newKey);
        assertArrayEquals(gas, card.readCard((byte) 0x2C, 4, CardTypeEnum.CARD4442));
        assertArrayEquals(newKey, reader.psc);

        // The old key 12 34 56 is now wrong, so the second write is refused with 6982 and memory
        // from 0x2C to 0x2F still holds gas.
        assertCode("6982", "安全状态不满足", () -> card.writeCard4442((byte) 0x2C,
                new byte[]{0x12, 0x34, 0x56}, new byte[]{1, 2, 3, 4}, null));
        assertArrayEquals(gas, Arrays.copyOfRange(reader.mem, 0x2C, 0x30));
    }

    @Test
    public void readsAndWrites102WithItsUserKey() throws Exception {
        // Set before the link opens, so the reader reports a 102 card throughout.
        reader.cardType = 0x02;
        reader.connectClassic(activity, rec);
        LogicCardUtil card = LogicCardUtil.getInstrance();
        byte[] sc = {0x54, 0x68};
        // Both read routes return the number setUp placed at 0x0E: readCard102 with the user key
        // sc, and readCard given CARD102.
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, card.readCard102(sc, (byte) 0x0E, 4));
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, card.readCard((byte) 0x0E, 4, CardTypeEnum.CARD102));

        card.writeLogicCard(sc, (byte) 0x16, new byte[]{(byte) 0x80, 0x0F});
        assertArrayEquals(new byte[]{(byte) 0x80, 0x0F}, Arrays.copyOfRange(reader.mem, 0x16, 0x18));
        // writeCard102 also takes reader.ezKey and the byte 0x56, and writes 80 7F at 0x96.
        card.writeCard102(sc, (byte) 0x56, reader.ezKey, (byte) 0x96, new byte[]{(byte) 0x80, 0x7F});
        assertArrayEquals(new byte[]{(byte) 0x80, 0x7F}, Arrays.copyOfRange(reader.mem, 0x96, 0x98));

        // Each refusal has its own code: a wrong key gives 6982, an empty key 1015, and empty data
        // 1014.
        assertCode("6982", "安全状态不满足", () -> card.writeLogicCard(new byte[]{0, 0}, (byte) 0x16, new byte[]{1}));
        assertCode("1015", "密钥为空", () -> card.readCard102(new byte[0], (byte) 0x0E, 4));
        assertCode("1014", "写入数据为空", () -> card.writeLogicCard(sc, (byte) 0x16, new byte[0]));
    }

    @Test
    public void refusalsAndLinkErrorsReachCardException() throws Exception {
        LogicCardUtil card = LogicCardUtil.getInstrance();
        // Before any link, a 4442 read reports 9998 but a 102 read reports 9999, and the argument
        // checks give 1017 for length 256 and 1016 for a CPU card.
        assertCode("9998", "设备未连接", () -> card.readCard((byte) 0, 4, CardTypeEnum.CARD4442));
        assertCode("9999", "蓝牙通讯失败或超时", () -> card.readCard((byte) 0, 4, CardTypeEnum.CARD102));
        assertCode("1017", "读取长度须在1-255之间", () -> card.readCard((byte) 0, 256, CardTypeEnum.CARD4442));
        assertCode("1016", "不支持的卡类型", () -> card.readCard((byte) 0, 4, CardTypeEnum.CPU));

        reader.connectClassic(activity, rec);
        // From here the reader answers with a command byte that does not match the request, which
        // getCardType reports as 6E81.
        reader.wrongCmdByte = true;
        assertCode("6E81", "返回指令与发送指令不匹配", card::getCardType);
    }
}
