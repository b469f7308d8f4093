package com.xy.cqbrt.model;

import android.graphics.Bitmap;

/**
 * Holds one maintenance or complaint entry as strings plus an Android Bitmap. Every field is
 * private, so values are read and written only through the getters and setters.
 */
public class MaintainComplainEntity {

	private String MCID;
	private String DeviceNumber;
	private String Status;
	private String CreationTime;
	private String IncidentType;		//事故类型：1.仪表事故；2.用户事故；3.价格事故；4.抄表事故

	/**
	 * setAppIcon stores the caller's Bitmap reference without copying it, so later changes to that
	 * bitmap show here.
	 */
	private Bitmap appIcon;

	public String getMCID() {
		return MCID;
	}
	public void setMCID(String mCID) {
		MCID = mCID;
	}
	public String getDeviceNumber() {
		return DeviceNumber;
	}
	public void setDeviceNumber(String deviceNumber) {
		DeviceNumber = deviceNumber;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getCreationTime() {
		return CreationTime;
	}
	public void setCreationTime(String creationTime) {
		CreationTime = creationTime;
	}

	/**
	 * The type code is a string, so comparisons must use string values such as "1".
	 */
	public String getIncidentType() {
		return IncidentType;
	}
	public void setIncidentType(String incidentType) {
		IncidentType = incidentType;
	}

	public Bitmap getAppIcon() {
		return appIcon;
	}
	public void setAppIcon(Bitmap appIcon) {
		this.appIcon = appIcon;
	}



}
