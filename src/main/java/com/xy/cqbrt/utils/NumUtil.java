/*
 * Unrelated static helpers for zero padding, byte arrays, character counts, hex digits and money
 * amounts.
 */
package com.xy.cqbrt.utils;

/**
 * 数字与字节处理
 */
public class NumUtil {

    /**
     * 左边补0到指定长度，超长不变
     */
    public static String addZeroForNum(String str, int strLength) {
        StringBuilder sb = new StringBuilder();
        // Example: ("7", 3) adds two zeros to give 007, while ("1234", 3) adds none and returns
        // 1234.
        for (int i = str.length(); i < strLength; i++) {
            sb.append('0');
        }
        return sb.append(str).toString();
    }

    public static byte[] addBytes(byte[] data1, byte[] data2) {
        byte[] data3 = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data3, 0, data1.length);
        // The result holds data1's bytes followed by data2's.
        System.arraycopy(data2, 0, data3, data1.length, data2.length);
        return data3;
    }

    /**
     * 字符c在str中出现的次数
     */
    public static int getCount(String str, char c) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }

    /**
     * 第一个既不是'0'也不是'f'的十六进制位的值，没有则为0
     */
    public static int getTargetInt(String str) {
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // Only lowercase f is skipped, so "00f3a" gives 3 while an uppercase F returns 15; a
            // non-hex character gives -1.
            if (ch != '0' && ch != 'f') {
                return Character.digit(ch, 16);
            }
        }
        return 0;
    }

    /**
     * 分转为元的文字
     */
    public static String intToDoubleStr(Integer fen) {
        // Floating-point division: 150 gives 1.5 and 100 gives 1.0; a null argument throws on
        // unboxing.
        return String.valueOf(fen / 100.0);
    }

    /**
     * 比较两个数字文字的大小（绝对值）：a不小于b时为true
     */
    public static boolean stringNumCompare(String a, String b) {
        // Signs are ignored, so ("-5", "3") is true; text that isn't a number throws
        // NumberFormatException.
        return Math.abs(Double.parseDouble(a)) >= Math.abs(Double.parseDouble(b));
    }
}
