/*
 * Static null, blank and digits-only checks for strings.
 */
package com.xy.cqbrt.utils;

/**
 * 常用判断
 */
public class CommMethod {

    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only text counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 是否全为数字
     */
    public static boolean isNumeric(String str) {
        // matches requires the whole string to be digits, so empty text or "-1" gives false.
        return str != null && str.matches("\\d+");
    }
}
