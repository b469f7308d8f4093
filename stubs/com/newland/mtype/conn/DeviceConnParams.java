/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * DeviceConnParams: how to reach the reader (the Bluetooth parameters implement it).
 */
package com.newland.mtype.conn;

public interface DeviceConnParams {
}
