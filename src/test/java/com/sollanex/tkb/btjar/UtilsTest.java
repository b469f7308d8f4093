/*
 * Checks the library's DES, triple-DES and MAC routines against the known DES test vector and the
 * JCE DESede cipher. Then checks the hex, integer and error-text helpers that the card code relies
 * on.
 */
package com.sollanex.tkb.btjar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollanex.tkb.btjar.utils.ByteUtil;
import com.sollanex.tkb.btjar.utils.CardErrorUtil;
import com.sollanex.tkb.btjar.utils.DES3Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private static final byte[] KEY = ByteUtil.hexStr2Byte("133457799BBCDFF1");
    private static final byte[] PLAIN = ByteUtil.hexStr2Byte("0123456789ABCDEF");
    private static final String CIPHER = "85e813540f0ab405"; // the DES test vector for KEY / PLAIN

    @Test
    public void macsAndTripleDesAgreeWithDes() {
        byte[] kk = ByteUtil.bytePlus(KEY, KEY); // 3DES with K1 == K2 is single DES
        // For one 8-byte block with a single key, the ANSI X9.9 MAC equals plain DES of the block,
        // and so does the X9.19 form with K1 == K2.
        assertEquals(CIPHER, ByteUtil.hexToStr(DES3Utils.Ansi99X_Get_MAC(PLAIN, 8, KEY, 8)));
        assertEquals(CIPHER, ByteUtil.hexToStr(DES3Utils.Ansi919X_Get_MAC(PLAIN, 8, kk, 16)));
        byte[] padded = ByteUtil.bytePlus(PLAIN, ByteUtil.hexStr2Byte("8000000000000000"));
        // PBOC_DES_MAC first pads with 80 and zeros to a whole block, so it matches the X9.9 MAC
        // of the block already padded that way.
        assertArrayEquals(DES3Utils.Ansi99X_Get_MAC(padded, 16, KEY, 8), DES3Utils.PBOC_DES_MAC(PLAIN, 8, kk, 16));

        // Padmode 1 adds a full 80 00 block even after a whole block, so 8 plain bytes encrypt to
        // 16 and decrypt back to padded; the first 8 bytes equal CIPHER.
        byte[] ecb = DES3Utils.tdes_encryptMode(1, 1, kk, 16, PLAIN, 8, new byte[8]);
        assertEquals(CIPHER, ByteUtil.hexToStr(ecb, 0, 8));
        assertArrayEquals(padded, DES3Utils.tdes_decryptMode(1, kk, 16, ecb, 16, new byte[8]));

        byte[] key2 = ByteUtil.hexStr2Byte("0123456789ABCDEFFEDCBA9876543210");
        byte[] iv = ByteUtil.hexStr2Byte("1122334455667788");
        byte[] cbc = DES3Utils.tdes_encryptMode(0, 2, key2, 16, PLAIN, 5, iv);
        // Padmode 2 fills the 5 bytes up to 8 with three bytes of 03, which the decryption keeps.
        assertEquals("0123456789030303", ByteUtil.hexToStr(DES3Utils.tdes_decryptMode(0, key2, 16, cbc, 8, iv)));
        // An 8-byte key is refused with null here rather than taken as single DES.
        assertNull(DES3Utils.tdes_encryptMode(1, 1, KEY, 8, PLAIN, 8, new byte[8]));
        assertEquals(CIPHER, ByteUtil.hexToStr(DES3Utils.sdes_encryptMode(KEY, PLAIN), 0, 8));
        assertArrayEquals(PLAIN, DES3Utils.sdes_decryptMode(KEY, ByteUtil.hexStr2Byte(CIPHER)));
    }

    /** A 24-byte key is three DES keys; padmode 0 adds nothing to whole blocks; random bytes take any value. */
    @Test
    public void threeKeyTripleDesUnpaddedBlocksAndRandomBytes() throws Exception {
        byte[] k3 = ByteUtil.hexStr2Byte("0123456789ABCDEFFEDCBA987654321089ABCDEF01234567");
        byte[] plain = ByteUtil.bytePlus(PLAIN, PLAIN);
        Cipher jce = Cipher.getInstance("DESede/ECB/NoPadding");
        jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k3, "DESede"));
        byte[] want = jce.doFinal(plain);
        assertArrayEquals(want, DES3Utils.tdes_encryptMode(1, 0, k3, 24, plain, 16, new byte[8]));
        assertArrayEquals(plain, DES3Utils.tdes_decryptMode(1, k3, 24, want, 16, new byte[8]));

        int max = 0;
        for (byte b : DES3Utils.getRandom(256)) max = Math.max(max, b & 0xff);
        // Since any value may come out, the check is only that 256 bytes are not all 10 or below.
        assertTrue(max > 10);
    }

    /** The card screens compare the hex with "ffffffff"/"9000" and turn little-endian gas fields into numbers. */
    @Test
    public void byteUtilAsTheCardCodeReadsIt() {
        assertEquals("ffffffff", ByteUtil.hexToStr(new byte[]{-1, -1, -1, -1}));
        assertEquals("", ByteUtil.hexToStr(null));
        assertEquals("9000", ByteUtil.hexToStr(new byte[]{0x12, 0x34, (byte) 0x90, 0x00}, 2, 2));
        assertArrayEquals(new byte[]{(byte) 0xA2, 0x13}, ByteUtil.hexStr2Byte("a213"));
        assertEquals(0, ByteUtil.hexStr2Byte("").length);
        // One non-hex digit makes the whole conversion null, while the empty string gave an empty
        // array.
        assertNull(ByteUtil.hexStr2Byte("5x"));
        // Read big-endian: 1 * 256 + 44 = 300.
        assertEquals(300, ByteUtil.hexToInt(new byte[]{0, 0, 1, 44}));
        assertEquals(123456, ByteUtil.hexToInt(ByteUtil.intToHex(123456, 4), 0, 4));
        assertNull(ByteUtil.bytePlus(null, new byte[1]));
        // error texts: the reader's status comes back in lower case
        assertEquals(CardErrorUtil.getErrorMsg("6E81"), CardErrorUtil.getErrorMsg("6e81"));
        // An unknown status gives a fixed text with the code in parentheses.
        assertEquals("未知错误(1234)", CardErrorUtil.getErrorMsg("1234"));
    }
}
