/*
 * Request body whose devicePlatform defaults to the string "3", Android per its comment.
 */
package com.xy.cqbrt.model;

public class LaunchImgAndUpdateRequestBody extends RequestBody {
	public  String devicePlatform = "3"; // 设备平台, 3：安卓APP
}
