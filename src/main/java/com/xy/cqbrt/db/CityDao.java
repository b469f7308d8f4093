/*
 * Caches the city list as a single JSON text row in the city table and reads it back. saveCityList
 * writes that row, getCityObject parses it with Gson into a CityListResponseBody and returns its
 * addressList, and getCityID searches the same list by name. Each call opens and closes its own
 * DBHelper, so no database handle is shared between calls.
 */
package com.xy.cqbrt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.xy.cqbrt.model.CityCacheObject;
import com.xy.cqbrt.model.CityInfo;
import com.xy.cqbrt.model.CityListResponseBody;

import java.util.Iterator;

public class CityDao {
	public static void saveCityList(Context context, Object object) {
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db_r = helper.getReadableDatabase();
		SQLiteDatabase db_w = helper.getWritableDatabase();
		String sql = "select * from " + DBHelper.CITY_TABLE;
		Cursor cursor = db_r.rawQuery(sql, null);
		// String.valueOf turns the object into the stored text, so a null object is stored as the
		// word null. Both readers parse this text as CityListResponseBody JSON.
		String content = String.valueOf(object);
		ContentValues values = new ContentValues();
		values.put(DBHelper.CITY_COL_CONTENT, content);
		// Only one row is ever kept: while the table is empty a row is inserted, and after that a
		// null where clause makes update rewrite every row.
		if (cursor.getCount() > 0) {
			//城市数据已经存在，更新
			db_w.update(DBHelper.CITY_TABLE,values, null, null);
		} else {
			//城市数据不存在，新增
			db_w.insert(DBHelper.CITY_TABLE, null, values);
		}
		cursor.close();
		db_r.close();
		db_w.close();
		helper.close();
	}

	/**
	 * Returns null when the table has no row; otherwise only the first row is parsed, and the
	 * result holds its addressList.
	 */
	public static CityCacheObject getCityObject(Context context){
		DBHelper helper=new DBHelper(context);
		SQLiteDatabase db_r=helper.getReadableDatabase();
		String sql="select * from "+DBHelper.CITY_TABLE;
		Cursor cursor=db_r.rawQuery(sql, new String[]{});
		CityCacheObject cityCacheObject=null;
		if(cursor.getCount()==0){
			cursor.close();
		}else{
			cityCacheObject=new CityCacheObject();
			cursor.moveToFirst();
			int columnIndex=cursor.getColumnIndex(DBHelper.CITY_COL_CONTENT);
			String result = cursor.getString(columnIndex);// 获取当前表中数据
			Gson gson = new Gson();
			CityListResponseBody responseObject = gson.fromJson(result, CityListResponseBody.class);
			cityCacheObject.setCityList(responseObject.addressList);
			cursor.close();
			db_r.close();
			helper.close();
		}
		return cityCacheObject;
	}
	/**
	 * Returns the id of the first city in list order whose name contains the given text, for
	 * example 重庆 matches a name 重庆市. Returns null when the table is empty or no name matches.
	 */
	public static String getCityID(Context context,String city){
		String cityID=null;
		DBHelper helper=new DBHelper(context);
		SQLiteDatabase db_r=helper.getReadableDatabase();
		String sql="select * from "+DBHelper.CITY_TABLE;
		Cursor cursor=db_r.rawQuery(sql, new String[]{});
		if(cursor.getCount()==0){
			cursor.close();
			return cityID;
		}else{
			cursor.moveToFirst();
			int columnIndex=cursor.getColumnIndex(DBHelper.CITY_COL_CONTENT);
			String result = cursor.getString(columnIndex);// 获取当前表中数据
			Gson gson = new Gson();
			CityListResponseBody responseObject = gson.fromJson(result, CityListResponseBody.class);
			Iterator<CityInfo> iterator = responseObject.addressList.iterator();
			while(iterator.hasNext()){
				CityInfo cityInfo = iterator.next();
				if(cityInfo.name.contains(city)){
					cityID=String.valueOf(cityInfo.id);
					cursor.close();
					db_r.close();
					helper.close();
					return cityID;
				}
			}
			cursor.close();
			db_r.close();
			helper.close();
			return cityID;
		}
	}
}
