/*
 * Request body that filters a message list by device id and message type.
 */
package com.xy.cqbrt.model;

public class CRListRequestBody extends RequestBody {
    public String deviceId;
    public String messageType;
}
