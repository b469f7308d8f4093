/*
 * Central key list and typed read and write helpers for the private preference file named by
 * FUEL_PREFERENCES. Each method opens that file from the given Context. Writers use commit, which
 * writes synchronously on the calling thread, so a value is stored before the call returns.
 * Readers return a fixed default when a key is absent: an empty string, 0, null for sets, or the
 * caller's value for booleans.
 */
package com.xy.cqbrt.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPreferencesInfo {
    /**
     * Every helper in this class uses this file name, so data saved under another name is not seen
     * by them.
     */
    public static final String FUEL_PREFERENCES = "fuelGas_data";	//配置表名
    /**
     * Each constant names one entry in the file. A key must be read with the same type it was
     * written with, or the getter throws ClassCastException.
     */
    public static final String PHONE_NUM = "fuelGas_phone_num";
    public static final String USER_PSW = "fuelGas_psw";
    public static final String USER_TOKEN = "token";
    public static final String USER_ID = "userId";
    /**
     * Set to true when login info is saved and to false when it is removed.
     */
    public static final String IS_LOGIIN = "login";
    public static final String IS_VERSION_NEWEST = "isVersionNewEst";
    public static final String IGNORE_VERSION = "ignore_version";
	public static final String USER_NUMBER = "userNumber";

	public static final String ACCOUNT = "fuelGas_account";
	public static final String MAC = "mac";
    public static final String ACTIVATE = "activate";
    public static final String AGREEMENT_URL = "agreement_url";
	public static final String IS_ALIPAY_AUTH = "isAlipayAuth";
	public static final String LOGIN_TIME = "login_time";

	public static final String THE_COMPANY_ID = "theCompanyID";

	public static final String J_PUSH_REGISTRATION_ID = "j_push_registration_id";

	/**
	 * 存储字符串类型
	 * 
	 * @param context
	 * @param key
	 * @param values
	 */
	public static void saveTagString(Context context, String key, String values) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferencesInfo.FUEL_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, values);
		// commit writes synchronously, so this blocks until the value is stored.
		editor.commit();
	}

	/**
	 * 得到字符串
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getTagString(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferencesInfo.FUEL_PREFERENCES, Context.MODE_PRIVATE);
		// An absent key reads as an empty string rather than null, which getLoginInfo checks with
		// TextUtils.isEmpty.
		return sharedPreferences.getString(key, "");
	}

	/**
	 * 存储长整型类型
	 * 
	 * @param context
	 * @param key
	 * @param values
	 */
	public static void saveTagLong(Context context, String key, long values) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferencesInfo.FUEL_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, values);
		editor.commit();
	}

	/**
	 * 得到长整型类型
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static long getTagLong(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferencesInfo.FUEL_PREFERENCES, Context.MODE_PRIVATE);
		// 0 is returned both for an absent key and for a stored 0, and the two cannot be told
		// apart here.
		return sharedPreferences.getLong(key, 0);
	}

	/**
	 * 存储整型类型
	 * 
	 * @param context
	 * @param key
	 * @param values
	 */
	public static void saveTagInt(Context context, String key, int values) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferencesInfo.FUEL_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, values);
		editor.commit();
	}

	/**
	 * 得到整型类型
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getTagInt(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferencesInfo.FUEL_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, 0);
	}

	/**
	 * 存储Boolean类型
	 * @param context
	 * @param key
	 * @param values
	 */
	public static void saveTagBoolean(Context context, String key, boolean values){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPreferencesInfo.FUEL_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, values);
        editor.commit();
    }

    /**
     *得到Boolean类型
     * @param context
     * @param key
     * @return
     */
	public static boolean getTagBoolean(Context context, String key, boolean defValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPreferencesInfo.FUEL_PREFERENCES,Context.MODE_PRIVATE);
        // Unlike the other getters, the caller chooses the default.
        return sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * 存储set类型
     *
     * @param context
     * @param key
     * @param values
     */
    public static void setTagSet(Context context, String key, Set<String> values) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                SharedPreferencesInfo.FUEL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(key, values);
        editor.commit();
    }

    /**
     * 得到set类型
     *
     * @param context
     * @param key
     * @return
     */
    public static Set<String> getTagSet(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                SharedPreferencesInfo.FUEL_PREFERENCES, Context.MODE_PRIVATE);
        // Returns null, not an empty set, when the key was never stored.
        return sharedPreferences.getStringSet(key, null);
    }

	/**
	 * 删除此tag的数据
	 * @param context
	 * @param key
	 *            目标tag
	 */
	public static void removeData(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferencesInfo.FUEL_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		// Removing a key that is not present leaves the file unchanged, and the commit still runs.
		edit.remove(key);
		edit.commit();
	}

}
