/*
 * Request body for creating a message record: type, device, content, contact name, requirement and
 * two phone numbers, all strings.
 */
package com.xy.cqbrt.model;

public class CRCreateRequestBody extends RequestBody {
    public String messageType;
    public String deviceId;
    public String messageContent;
    public String contactName;
    public String problemRequire;
    public String phoneOne;
    public String phoneTwo;
}
