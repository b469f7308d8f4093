/*
 * Response with a header plus a devList of DeviceBindInfo entries.
 */
package com.xy.cqbrt.model;

import java.util.ArrayList;

public class GetDevResopnseObject extends BaseResponseObject{
	public ArrayList<DeviceBindInfo> devList;
}
