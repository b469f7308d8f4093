/*
 * Response body with a single id string, a device ID per its comment.
 */
package com.xy.cqbrt.model;

public class BindDevResponseBody {
    public  String id;     //！！！！设备ID
}
