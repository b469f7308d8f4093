/*
 * Turns packed nibbles into a string of hex digits.
 */
package com.sollanex.tkb.btjar.utils;

/**
 * BCD（压缩十六进制）转字符串
 */
public class BCDHelper {

    /**
     * 从字节 off 开始输出 len 个半字节（每字节两位，高半字节在前，小写）
     */
    public static String bcdToString(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            // Nibble i lives in byte off+i/2; for example, len 3 from {0x12,0x34} gives 123.
            int v = b[off + i / 2];
            sb.append(Character.forDigit(i % 2 == 0 ? (v >> 4) & 0x0f : v & 0x0f, 16));
        }
        return sb.toString();
    }
}
