/*
 * Response with a header plus a deviceList of DeviceUnbindInfo entries.
 */
package com.xy.cqbrt.model;

import java.util.ArrayList;

public class DevsListResponseBody extends BaseResponseObject {
	public ArrayList<DeviceUnbindInfo> deviceList;
}
