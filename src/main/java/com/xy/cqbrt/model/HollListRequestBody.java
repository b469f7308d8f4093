/*
 * Request body that lists halls for a device id.
 */
package com.xy.cqbrt.model;

public class HollListRequestBody extends RequestBody {
    public String deviceId;
}
