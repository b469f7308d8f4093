/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * DeviceManager: init with a driver and connection parameters, connect, disconnect, the connected device.
 */
package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

public interface DeviceManager {

    enum DeviceConnState {
        NOT_INIT, DISCONNECTED, CONNECTED
    }

    void init(Context context, String driverName, DeviceConnParams params,
              DeviceEventListener<ConnectionCloseEvent> listener);

    void connect();

    void disconnect();

    void destroy();

    DeviceConnState getDeviceConnState();

    Device getDevice();

    int getDriverMajorVersion();

    int getDriverMinorVersion();
}
