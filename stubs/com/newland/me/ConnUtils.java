/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * ConnUtils: hands out the device manager, which here drives the simulated reader (SimulatedReader).
 */
package com.newland.me;

public class ConnUtils {

    public static DeviceManager getDeviceManager() {
        return SimulatedReader.MANAGER;
    }
}
