/*
 * Creates RFCOMM sockets for a wrapped device by looking up the BluetoothDevice method by name
 * through reflection. A method missing on the running system then surfaces as an IOException
 * instead of a link error. The insecure variant falls back to the secure one on any such failure.
 */
package com.sollanex.tkb.btjar.helper.classic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.UUID;

/**
 * 通过反射调用 BluetoothDevice 的 Socket 创建方法，低版本系统上不存在的方法以 IOException 报告
 */
public class ImprovedBluetoothDevice {
    private final BluetoothDevice mDevice;

    public ImprovedBluetoothDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return create("createRfcommSocketToServiceRecord", uuid);
    }

    /**
     * 系统拒绝创建非安全连接时改用安全连接
     */
    public BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        try {
            return create("createInsecureRfcommSocketToServiceRecord", uuid);
        } catch (IOException e) {
            // Any IOException, including a missing method, leads to the secure attempt; if that
            // also fails, its exception is what the caller sees.
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    private BluetoothSocket create(String name, UUID uuid) throws IOException {
        try {
            return (BluetoothSocket) BluetoothDevice.class.getMethod(name, UUID.class).invoke(mDevice, uuid);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new IOException(e.getCause());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
