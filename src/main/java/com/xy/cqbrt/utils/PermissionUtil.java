/*
 * Runtime permission helper built on the support library's ActivityCompat and ContextCompat.
 * checkAndRequestPermissions gathers each permission in the array that the context does not hold.
 * If any are missing, it requests all of them in one call and returns true. The request uses code
 * 1, and the outcome arrives in the activity's permission-result callback. isAppFirstRun keeps a
 * first_run flag in its own preference file and sets it to false whenever it is called.
 */
package com.xy.cqbrt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;

public class PermissionUtil {

	/** 状态码 */
	private static final int REQUEST_STATUS_CODE = 1;
	/** 打开权限设置页面的请求码 */
	private static final int REQUEST_PERMISSION_SETTING = 2;
	/** TAG */
	private static final String TAG = PermissionUtil.class.getSimpleName();

	/**
	 * 申请权限,如果需要申请权限返回{@code true},否则返回{@code false}
	 *
	 * @param context Context
	 * @param activity 当前Activity
	 * @param permissionArray 权限组
	 */
	public static boolean checkAndRequestPermissions(Context context, Activity activity, String[] permissionArray) {
		boolean status = false;
		//判定权限组
		ArrayList<String> permissionDeniedList = new ArrayList<>();
		// An empty array leaves the denied list empty, so nothing is requested and false is
		// returned.
		for (String permission : permissionArray) {
			int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
			if (permissionCheck == PackageManager.PERMISSION_DENIED) {
				permissionDeniedList.add(permission);
			}
		}
		// 将未授权的权限转为数组
		String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
		if (deniedPermissions.length > 0) {//如果有权限未授予
			// 只检查第一个未授权的权限
			Iterator<String> iterator = permissionDeniedList.iterator();
			if (iterator.hasNext()) {
				String deniedPermission = iterator.next();
				boolean isShowRationale = showRationaleUI(activity, deniedPermission);
				// Because of the short-circuit, isAppFirstRun runs, and clears its flag, only when
				// no rationale is due for the first denied permission.
				if (isShowRationale || isAppFirstRun(activity)) {//如果有拒绝过某个权限，或者第一次启动
				} else {//不展示UI说明直接被拒绝
				}
			}
			//请求授权
			PermissionUtil.requestPermissions(activity, deniedPermissions);
			status = true;
		}
		LogUtil.d(TAG + "授权状态", String.valueOf(status));
		return status;
	}


	/**
	 * 判定是否需要显示提示界面
	 *
	 * @param activity	当前Activity
	 * @param permission 申请的权限
	 * @return {@code true} 应该显示提示
	 */
	public static boolean showRationaleUI(Activity activity, String permission) {
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
	}

	/**
	 * 请求授权
	 *
	 * @param activity 当前Activity
	 * @param permissions 需要授权的权限组
	 */
	public static void requestPermissions(Activity activity, String[] permissions) {
		// Results come back to the activity with request code 1.
		ActivityCompat.requestPermissions(activity, permissions, REQUEST_STATUS_CODE);
	}

	/**
	 * 判定App是否为第一次运行
	 *
	 * @param activity 当前Activity
	 * @return {@code true} 第一次运行
	 */
	public static boolean isAppFirstRun(Activity activity) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences("permision_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The flag defaults to true when absent, so the first call on a fresh install returns true
		// and every later call returns false.
		if (sharedPreferences.getBoolean("first_run", true)) {
			editor.putBoolean("first_run", false);
			editor.commit();
			return true;
		} else {
			editor.putBoolean("first_run", false);
			editor.commit();
			return false;
		}
	}
}
