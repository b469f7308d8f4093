/*
 * Caches bound-device records in the local app_device table, with each row tied to the phone
 * number stored in shared preferences under "fuelGas_phone_num". Every method builds its own
 * DBHelper, reads that phone number, runs one query or change filtered by it, and then closes the
 * helper, so nothing is kept between calls. saveDevice inserts a new row or updates the existing
 * one for the same phone number and device id, and getDeviceList turns the rows back into
 * DeviceBindInfo objects. Numeric fields are written as text and parsed back when read.
 */
package com.xy.cqbrt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.SharedPreferencesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 设备数据库表操作类</p>
 */
public class DeviceDao {
	/**
	 * Log tag, set to the simple class name.
	 */
	private static final String TAG = DeviceDao.class.getSimpleName();
	
	/**
	 *  设备保存至本地缓存
	 */
	public static void saveDevice(Context context, DeviceBindInfo devInfo){
		// First checks whether a row exists for this phone number and device id, then either
		// updates that row or inserts a new one. Any exception is logged and swallowed, so the
		// caller gets no sign that the save failed.
		DBHelper dbHelper = new DBHelper(context);
		try {
			String app_username = SharedPreferencesInfo.getTagString(context, "fuelGas_phone_num"); // 手机号
			String sql = "select * from app_device where app_username=? and id=?";
			// This cursor is only used for its row count, which decides between update and insert;
			// its columns are never read.
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql,new String[] { app_username, devInfo.id });
			
			ContentValues values = new ContentValues();
			values.put("id", devInfo.id);
			// A null userName or address is stored as an empty string; the other string fields are
			// stored as given.
			values.put("userName", devInfo.userName == null ? "" : devInfo.userName);
			// Numeric fields are stored as text through String.valueOf, and getDeviceList parses
			// them back with Integer.parseInt.
			values.put("theCompanyId", String.valueOf(devInfo.theCompanyId));
			values.put("address", devInfo.address == null ? "" : devInfo.address);
			values.put("userNumber", devInfo.userNumber);
			values.put("deviceNumber", devInfo.deviceNumber);
			values.put("companyName", devInfo.companyName);
			values.put("deviceCategory", String.valueOf(devInfo.deviceCategory));
			values.put("devicePurposeId", String.valueOf(devInfo.devicePurposeId));
		    values.put("provinceId", String.valueOf(devInfo.provinceId));
		    values.put("cityId", String.valueOf(devInfo.cityId));
		    values.put("areaId", String.valueOf(devInfo.areaId));
		    values.put("villageId", String.valueOf(devInfo.villageId));
		    values.put("app_username", app_username);
		    values.put("deviceInformationId", String.valueOf(devInfo.deviceInformationId));
		    values.put("icType", String.valueOf(devInfo.icType));
		    values.put("cardPassword", String.valueOf(devInfo.cardPassword));
		    values.put("cardNumber", devInfo.cardNumber);
		    values.put("userId", String.valueOf(devInfo.userId));
		    values.put("companyId", String.valueOf(devInfo.companyId));
		    // For a null balance, String.valueOf writes the text "null"; getDeviceList maps that
		    // text back to null.
		    values.put("balance", String.valueOf(devInfo.balance));
		    values.put("status", String.valueOf(devInfo.status));
		    
			if(cursor.getCount() > 0){// 缓存更新
				LogUtil.d(TAG, devInfo.id + "此设备已缓存");
				// The update uses the same two keys as the existence query, so only this device's
				// row for the current phone number changes.
				dbHelper.getWritableDatabase().update("app_device", values, "app_username=? and id=?", new String[] { app_username, devInfo.id });
			}else{// 缓存插入
				dbHelper.getWritableDatabase().insert("app_device", null, values);
			}
			cursor.close();
			dbHelper.close();
			LogUtil.i(TAG, "缓存设备成功：" + devInfo.id);
		} catch (Exception e) {
			LogUtil.i(TAG, "缓存设备失败：" +  devInfo.id);
			e.printStackTrace();
		}
	}
	
	/**
	 *  删除设备缓存
	 */
	public static void delDevice(Context context, DeviceBindInfo devInfo){
		// Deletes the row for this device id under the current phone number. If no row matches,
		// nothing is deleted and success is still logged.
		DBHelper dbHelper = new DBHelper(context);
		try {
			String app_username = SharedPreferencesInfo.getTagString(context, "fuelGas_phone_num"); // 手机号
			dbHelper.getWritableDatabase().delete("app_device", "id=? and app_username=?", new String[] {devInfo.id, app_username});
			dbHelper.close();
			LogUtil.i(TAG, "删除设备成功：" +  devInfo.id);
		} catch (Exception e) {
			LogUtil.i(TAG, "删除设备失败：" +  devInfo.id);
			e.printStackTrace();
		}
	}
	
	/**
	 *  获取设备缓存列表
	 */
	public static List<DeviceBindInfo> getDeviceList(Context context){
		DBHelper dbHelper = new DBHelper(context);
		// The list is created before the try block, so on an error the caller gets the rows read
		// up to that point, or an empty list.
		List<DeviceBindInfo> devList = new ArrayList<DeviceBindInfo>();
		String app_username = SharedPreferencesInfo.getTagString(context, "fuelGas_phone_num"); // 手机号
		try {
			String sql = "select * from app_device where app_username=?";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { app_username });
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				// Each row becomes a new DeviceBindInfo, with text columns parsed back into the
				// numeric fields.
				while (cursor.moveToNext()) {
					DeviceBindInfo devInfo = new DeviceBindInfo();
					devInfo.id = cursor.getString(cursor.getColumnIndex("id"));
					devInfo.userName = cursor.getString(cursor.getColumnIndex("userName"));
					// Integer.parseInt throws on stored text that is not a number; the catch below
					// then ends the loop, and the rows already read are kept.
					devInfo.theCompanyId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("theCompanyId")));
					devInfo.address = cursor.getString(cursor.getColumnIndex("address"));
					devInfo.userNumber = cursor.getString(cursor.getColumnIndex("userNumber"));
					devInfo.deviceNumber = cursor.getString(cursor.getColumnIndex("deviceNumber"));
					devInfo.companyName = cursor.getString(cursor.getColumnIndex("companyName"));
					devInfo.deviceCategory = Integer.parseInt(cursor.getString(cursor.getColumnIndex("deviceCategory")));
					devInfo.devicePurposeId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("devicePurposeId")));
					devInfo.provinceId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("provinceId")));
					devInfo.cityId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("cityId")));
					devInfo.areaId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("areaId")));
					devInfo.villageId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("villageId")));
					devInfo.deviceInformationId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("deviceInformationId")));
					devInfo.icType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("icType")));
					devInfo.cardPassword = cursor.getString(cursor.getColumnIndex("cardPassword"));
					devInfo.cardNumber = cursor.getString(cursor.getColumnIndex("cardNumber"));
					devInfo.userId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("userId")));
					devInfo.companyId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("companyId")));
					String balance = cursor.getString(cursor.getColumnIndex("balance"));
					// balance is the only field whose text "null" becomes null instead of going
					// through a parse, e.g. a saved null balance reads back as null.
					devInfo.balance = "null".equals(balance) ? null : Integer.valueOf(balance);
					devInfo.status = Integer.parseInt(cursor.getString(cursor.getColumnIndex("status")));
					
					devList.add(devInfo);
				}
			}
			cursor.close();
			dbHelper.close();
		} catch (Exception e) {
			LogUtil.i(TAG, "获取设备缓存列表失败");
			e.printStackTrace();
		}
		return devList;
	}
	
	/**
	 *  设备列表数量
	 */
	public static int getDevsCount(Context context){
		// Gets the count by selecting every matching row and taking the cursor's row count. There
		// is no try block, so database errors reach the caller.
		DBHelper dbHelper = new DBHelper(context);
		String app_username = SharedPreferencesInfo.getTagString(context, "fuelGas_phone_num"); // 手机号
		String sql = "select * from app_device where app_username=?";
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { app_username });
		int count = cursor.getCount();
		cursor.close();
		dbHelper.close();
		return count;
	}
	
	/**
	 *  删除所有设备缓存
	 */
	public static void delAll(Context context){
		DBHelper dbHelper = new DBHelper(context);
		String app_username = SharedPreferencesInfo.getTagString(context, "fuelGas_phone_num"); // 手机号
		// Removes every cached device for the current phone number only; rows stored under other
		// numbers stay. Errors are not caught here.
		dbHelper.getReadableDatabase().delete("app_device", "app_username=?", new String[] {app_username});
		dbHelper.close();
		LogUtil.d(TAG, "删除所有设备成功");
	}
}
