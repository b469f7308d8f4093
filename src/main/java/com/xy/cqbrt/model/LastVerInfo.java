package com.xy.cqbrt.model;

import java.io.Serializable;

public class LastVerInfo  implements Serializable{
	//返回的编号
	public Integer id;
	// 操作系统： 1：IOS  2：Android 3:ALL
	public Integer devicePlatform;
	// 客户端软件版本号
	public Integer versionCode;
	//客户端软件版本名
	public String versionName;
	// 最新统一发布版本： 0：不是 1：最新
	public Integer updateMarket;
	// 下载地址
	public String updateUrl;
	//更新信息
	public String updateMsg;
	//文件大小
	public Long fileSize;
	//是否强制更新： true
	public boolean updateForce;
	//创建时间
	public Long insertTime;
	//修改时间
	public Long updateDate;
	// 状态 1：生效 2：失效
	public Integer state;
}
