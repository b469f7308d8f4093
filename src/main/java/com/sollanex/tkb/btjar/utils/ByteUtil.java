/*
 * Static conversions between bytes, lower-case hex strings and big-endian unsigned integers, plus
 * array joining; the reader code uses them to build and decode frames.
 */
package com.sollanex.tkb.btjar.utils;

/**
 * 字节与十六进制字符串转换工具
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /**
     * 字节数组转十六进制字符串（小写，无分隔符），null 或空数组返回 ""
     */
    public static String hexToStr(byte[] b) {
        if (b == null) {
            return "";
        }
        return hexToStr(b, 0, b.length);
    }

    /**
     * 从 off 开始取 len 个字节转十六进制字符串（小写）
     */
    public static String hexToStr(byte[] b, int off, int len) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(len * 2);
        // Each byte gives two digits, high nibble first; masking after the shift keeps negative
        // bytes correct, so (byte)0xA5 gives a5.
        for (int i = off; i < off + len; i++) {
            sb.append(Character.forDigit((b[i] >> 4) & 0x0f, 16));
            sb.append(Character.forDigit(b[i] & 0x0f, 16));
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串转字节数组（不区分大小写），"" 返回空数组，null、奇数长度或非法字符返回 null
     */
    public static byte[] hexStr2Byte(String hex) {
        // An odd length cannot split into byte pairs.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            // Character.digit returns -1 for a character that is not a hex digit.
            if (hi < 0 || lo < 0) {
                return null;
            }
            // For example, "7f" gives hi 7 and lo 15, so the byte is 0x7F.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * 字节数组按大端（高位在前）无符号转整数，如 {0,0,1,44} 为 300
     */
    public static int hexToInt(byte[] b) {
        return hexToInt(b, 0, b.length);
    }

    public static int hexToInt(byte[] b, int off, int len) {
        int v = 0;
        for (int i = off; i < off + len; i++) {
            // Masking with 0xff stops sign extension; with more than 4 bytes, the high ones are
            // shifted out.
            v = (v << 8) | (b[i] & 0xff);
        }
        return v;
    }

    /**
     * 整数转 len 个字节，大端（[0] 为最高位）
     */
    public static byte[] intToHex(int v, int len) {
        byte[] out = new byte[len];
        for (int i = len - 1; i >= 0; i--) {
            // Keeps the low 8 bits. The shift is arithmetic, so a negative v fills the high bytes
            // with ff: -1 with len 2 gives {ff, ff}, and 300 with len 4 gives 00 00 01 2c.
            out[i] = (byte) v;
            v >>= 8;
        }
        return out;
    }

    /**
     * 拼接两个字节数组 a+b，任一为 null 时返回 null
     */
    public static byte[] bytePlus(byte[] a, byte[] b) {
        if (a == null || b == null) {
            return null;
        }
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
