/*
 * Launch response with splash and agreement addresses, a version string for each platform, and a
 * LastVerInfo update record.
 */
package com.xy.cqbrt.model;

public class LaunchImgResponseBody {

	// 启动页地址
	public String splash;

	// 服务协议地址
	public String agreement;

	// 客户端ios版本号
	public String iosVersion;

	// 客户端安卓版本号
	public String androidVersion;

	public LastVerInfo appUpdate;
}
