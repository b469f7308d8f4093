/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * BlueToothV100ConnParams: the reader's Bluetooth address.
 */
package com.newland.mtypex.bluetooth;

import com.newland.mtype.conn.DeviceConnParams;

public class BlueToothV100ConnParams implements DeviceConnParams {

    private final String btAddr;

    public BlueToothV100ConnParams(String btAddr) {
        this.btAddr = btAddr;
    }

    public String getBtAddr() {
        return btAddr;
    }
}
