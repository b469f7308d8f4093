/*
 * Caches home notifications in the app_home_notify table, with each row tied to the userId stored
 * in shared preferences. Each method builds its own DBHelper, filters by that userId, and closes
 * the helper when done. saveNotify always inserts without checking for an existing row, so saving
 * the same message twice leaves two rows. delNotify uses insertTime as the key within a user, and
 * getNotifyList turns the rows back into HomeNotifyInfo objects, parsing type and billMoney from
 * text.
 */
package com.xy.cqbrt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.xy.cqbrt.model.HomeNotifyInfo;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.SharedPreferencesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: app_home_notify表操作类</p>
 */
public class NotifyDao {
	private static final String TAG = NotifyDao.class.getSimpleName();
	
	/**
	 *  消息保存至本地缓存
	 */
	public static void saveNotify(Context context, HomeNotifyInfo notifyInfo){
		// Plain insert tagged with the current userId. Any exception is logged and swallowed.
		DBHelper dbHelper = new DBHelper(context);
		try {
			String userId = SharedPreferencesInfo.getTagString(context, "userId");
			ContentValues values = new ContentValues();
			// type is stored as text and read back with Integer.parseInt.
			values.put("type", String.valueOf(notifyInfo.type));
			values.put("typeName", notifyInfo.typeName);
			values.put("title", notifyInfo.title);
			values.put("content", notifyInfo.content);
			values.put("insertTime", notifyInfo.insertTime);
			values.put("recourse", notifyInfo.recourse);
			values.put("commont", notifyInfo.commont);
			// getNotifyList reads this column back with Double.parseDouble; a value that does not
			// parse throws there and stops the reading.
			values.put("billMoney", notifyInfo.billMoney);
			values.put("billState", notifyInfo.billState);
			values.put("userId", userId);
			values.put("userName", notifyInfo.userName);
			dbHelper.getWritableDatabase().insert("app_home_notify", null, values);
			dbHelper.close();
			LogUtil.i(TAG, "@@@@@ 缓存消息成功：" + notifyInfo.title);
		} catch (Exception e) {
			LogUtil.i(TAG, "@@@@@ 缓存消息失败：" +  notifyInfo.title);
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除消息缓存
	 */
	public static void delNotify(Context context, HomeNotifyInfo notifyInfo){
		DBHelper dbHelper = new DBHelper(context);
		try {
			String userId = SharedPreferencesInfo.getTagString(context, "userId");
			// Matches on userId plus insertTime, so every row of this user that has the same
			// insertTime is removed together.
			dbHelper.getWritableDatabase().delete("app_home_notify", "userId=? and insertTime=?", new String[] {userId, notifyInfo.insertTime});
			dbHelper.close();
			LogUtil.i(TAG, "@@@@@ 删除消息成功：" +  notifyInfo.title);
		} catch (Exception e) {
			LogUtil.i(TAG, "@@@@@ 删除消息失败：" +  notifyInfo.title);
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取消息缓存
	 */
	public static List<HomeNotifyInfo> getNotifyList(Context context){
		DBHelper dbHelper = new DBHelper(context);
		// Created before the try block, so an error returns only the messages read so far, or an
		// empty list.
		List<HomeNotifyInfo> notifyList = new ArrayList<HomeNotifyInfo>();
		String userId = SharedPreferencesInfo.getTagString(context, "userId");
		try {
			String sql = "select * from app_home_notify where userId=?";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { userId });
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				while (cursor.moveToNext()) {
					HomeNotifyInfo info = new HomeNotifyInfo();
					// A non-numeric type or billMoney makes the parse throw; the catch then ends
					// the loop, and the rows already read are kept.
					info.type = Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")));
					info.typeName = cursor.getString(cursor.getColumnIndex("typeName"));
					info.title = cursor.getString(cursor.getColumnIndex("title"));
					info.content = cursor.getString(cursor.getColumnIndex("content"));
					info.insertTime = cursor.getString(cursor.getColumnIndex("insertTime"));
					info.recourse = cursor.getString(cursor.getColumnIndex("recourse"));
					info.commont = cursor.getString(cursor.getColumnIndex("commont"));
					info.billMoney = Double.parseDouble(cursor.getString(cursor.getColumnIndex("billMoney")));
					info.billState = cursor.getString(cursor.getColumnIndex("billState"));
					info.userName = cursor.getString(cursor.getColumnIndex("userName"));
					
					notifyList.add(info);
				}
			}
			cursor.close();
			dbHelper.close();
		} catch (Exception e) {
			LogUtil.i(TAG, "获取消息缓存列表失败");
			e.printStackTrace();
		}
		return notifyList;
	}
	
	/**
	 *  消息列表数量
	 */
	public static int getNotifyCount(Context context){
		// Counts by selecting all of this user's rows and taking the cursor's row count. There is
		// no try block, so errors reach the caller.
		DBHelper dbHelper = new DBHelper(context);
		String userId = SharedPreferencesInfo.getTagString(context, "userId");
		String sql = "select * from app_home_notify where userId=?";
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { userId });
		int count = cursor.getCount();
		cursor.close();
		dbHelper.close();
		return count;
	}
	
	/**
	 *  删除所有消息缓存
	 */
	public static void delAll(Context context){
		DBHelper dbHelper = new DBHelper(context);
		String userId = SharedPreferencesInfo.getTagString(context, "userId");
		// Deletes all messages for the current userId only; exceptions are not caught.
		dbHelper.getWritableDatabase().delete("app_home_notify", "userId=?", new String[] {userId});
		dbHelper.close();	
		LogUtil.d(TAG, "删除所有消息成功");
	}
}
