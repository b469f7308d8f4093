/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * Dump: hex text of a reply, as the app logs and compares it ("90 00").
 */
package com.newland.mtype.util;

public class Dump {

    /** Upper-case two-digit hex bytes separated by single spaces; "" for null. */
    public static String getHexDump(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
