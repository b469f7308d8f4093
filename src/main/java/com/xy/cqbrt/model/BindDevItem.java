/*
 * Bound-device model: server text fields plus drawable resource ids and a SlideViewBind view
 * reference.
 */
package com.xy.cqbrt.model;

import com.xy.cqbrt.view.SlideViewBind;

public class BindDevItem {
    //设备的id
    public int BDID;
	//地址
	public String devareaname;
	//气量阀门状态
	public String ValveStatus;
	//余额
	public String Balance;
	//设备编号
	public String devno;

	public int iconRes;
	public int bgRes;
	public SlideViewBind slideView;
}
