/*
 * Header fields sent with a request, built by initHeader and kept in a static field.
 */
package com.xy.cqbrt.model;

public class RequestHeader {

	/**
	 * Holds the header from the latest initHeader call; each call replaces it.
	 */
	public static  RequestHeader mRequestHead; 
	/**
	 * Synchronized, so each caller gets back the very header its own call built.
	 */
	public static synchronized RequestHeader initHeader(String inter, String version, String userId, String reqCode, String sign, String timestamp){
		mRequestHead = new RequestHeader();
		mRequestHead.inter = inter;
		mRequestHead.reqCode = reqCode;
		mRequestHead.timestamp = timestamp;
		mRequestHead.sign = sign;
		mRequestHead.userId = userId;
		mRequestHead.version = version;
		return mRequestHead;
	}
	
	public String inter;
	public String version;
	public String userId;
	public String reqCode;
	public String sign;
	public String timestamp;
}
