/*
 * Plain data holder with public id, name and type strings, all null until set.
 */
package com.xy.cqbrt.model;

/**
 * 消息中心的一个消息类别（标签页）
 */
public class MessageChannelInfo {
	public String id;
	public String name;
	public String type;
}
