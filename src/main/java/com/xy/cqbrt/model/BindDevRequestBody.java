/*
 * Request body that adds the device number to bind.
 */
package com.xy.cqbrt.model;

public class BindDevRequestBody extends RequestBody {
    public  String deviceId;     //！！！！设备编号
}
