/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * BlueToothV100ConnParams: a Bluetooth link to the reader, by its address (the simulated reader needs none).
 */
package com.newland.mtypex.bluetooth;

import com.newland.mtype.conn.DeviceConnParams;

public class BlueToothV100ConnParams implements DeviceConnParams {

    public BlueToothV100ConnParams(String btAddr) {
    }
}
