/*
 * One pushed message with its device, time, content, state and type.
 */
package com.xy.cqbrt.model;

public class PushMessageInfo {
	public int id;
	public String deviceNumber;
	public String insertTime;
	public String messageContent;
	/**
	 * As an int, an unset state is 0, so the message counts as unread.
	 */
	public int messageState;			//消息状态：0为未读；1为已读
	public int messageType;				//消息类型：1.系统消息，2.缴费消息，3.客服消息
}
