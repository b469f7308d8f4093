/*
 * Response body with the pushed messages as an ArrayList.
 */
package com.xy.cqbrt.model;

import java.util.ArrayList;

public class MessageListResponseBody {
	public ArrayList<PushMessageInfo> appPushMessageList;
}
