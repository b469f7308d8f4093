/*
 * Message bean with private fields behind getters and setters that store and return values
 * unchanged; no setter validates or converts. The int fields start at 0, which for Status means
 * failed per its comment, while the String and Bitmap fields start as null.
 */
package com.xy.cqbrt.model;

import android.graphics.Bitmap;

public class FamilyUserMessages {
	private int FUMID; // 表id
	private String MessageType; // 消息类型
	private String MessageName; // 消息标题
	private String Content; // 消息内容
	private int FIFID; // 设备id
	private int CompanyID; // 厂商id
	private int Status; // 状态：0失败，4未支付/未读，6已支付/已读

	private String CreationTime; // 创建时间
	/**
	 * Holds a decoded Bitmap directly, so each instance keeps that image in memory for as long as
	 * the instance lives.
	 */
	private Bitmap appIcon; // 头像
	/**
	 * Separate from CreationTime; neither setter derives one from the other, so each must be set
	 * on its own.
	 */
	private String LongCreationTime;


	public String getLongCreationTime() {
		return LongCreationTime;
	}

	public void setLongCreationTime(String longCreationTime) {
		LongCreationTime = longCreationTime;
	}

	public Bitmap getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Bitmap appIcon) {
		this.appIcon = appIcon;
	}

	public int getFUMID() {
		return FUMID;
	}

	public void setFUMID(int fUMID) {
		FUMID = fUMID;
	}

	public String getMessageType() {
		return MessageType;
	}

	public void setMessageType(String messageType) {
		MessageType = messageType;
	}

	public String getMessageName() {
		return MessageName;
	}

	public void setMessageName(String messageName) {
		MessageName = messageName;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public int getFIFID() {
		return FIFID;
	}

	public void setFIFID(int fIFID) {
		FIFID = fIFID;
	}

	public int getCompanyID() {
		return CompanyID;
	}

	public void setCompanyID(int companyID) {
		CompanyID = companyID;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getCreationTime() {
		return CreationTime;
	}

	public void setCreationTime(String creationTime) {
		CreationTime = creationTime;
	}

}
