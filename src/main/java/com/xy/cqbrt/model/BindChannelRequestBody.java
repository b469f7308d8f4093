/*
 * Adds a channel id and a preset platform value of 3 to RequestBody.
 */
package com.xy.cqbrt.model;

public class BindChannelRequestBody extends RequestBody {
	public  String channelId; //渠道ID
	public  String devicePlatform = "3"; //固定传3
}
