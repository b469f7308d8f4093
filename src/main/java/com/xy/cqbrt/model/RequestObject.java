/*
 * Wraps a request as appData, with a header from RequestHeader.initHeader and a body the caller
 * fills in.
 */
package com.xy.cqbrt.model;

public class RequestObject {
	public RequestData appData;
	public RequestObject(String inter, String version, String userId, String reqCode, String sign, String timestamp){
		appData = new RequestData(inter, version, userId, reqCode, sign, timestamp);
	}
	
	/**
	 * Non-static inner class, so it can be created only through an enclosing RequestObject.
	 */
	public class RequestData{
		public RequestHeader header;
		/**
		 * Left null by the constructor; assign a RequestBody subclass to fill it.
		 */
		public RequestBody body;
		
		public RequestData(String inter, String version, String userId, String reqCode, String sign, String timestamp){
			header = RequestHeader.initHeader(inter, version, userId, reqCode, sign, timestamp);
		}
	}
}
