/*
 * Small helpers for sleeping a thread and filling bytes.
 */
package com.sollanex.tkb.btjar.utils;

import java.util.Arrays;

public class MyHelper {

    /**
     * 线程休眠，单位毫秒，被中断时直接返回
     */
    public static void sleep_ms(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 将 buf 的前 len 个字节置为 val
     */
    public static void memset(byte[] buf, byte val, int len) {
        // Throws if len exceeds buf.length.
        Arrays.fill(buf, 0, len, val);
    }
}
