/*
 * Static helpers for an Android app: fixed directory paths under external storage, appending log
 * lines to files, listing, saving and reading script files, emptiness checks, and formatted
 * current date and time strings. Every file operation first checks that external storage is
 * mounted; if it isn't, the operation does nothing and returns an empty list or null where a value
 * is expected. Paths are joined by plain string concatenation, so callers pass directories ending
 * in a separator, as the constants do. Most I/O errors are printed and swallowed; only saveScript
 * rethrows them.
 */
package com.sollanex.tkb.btjar.utils;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Utils {
	
	public static final String FILENAME_CONFIG = "config.txt";
	public static final String FILENAME_CONFIG1 = "config1.txt";
	/**
	 * Resolved once when the class loads, from the external storage directory at that moment.
	 */
	public static final String CONFIG_PATH = Environment.getExternalStorageDirectory() + "/bletest/config/";
	public static final String SCRIPT_PATH = Environment.getExternalStorageDirectory() + "/bletest/script/";
	public static final String SCRIPT_MANA_PATH = Environment.getExternalStorageDirectory() + "/bletest/scriptmana/";
	public static final String TEST_LOG_PATH = Environment.getExternalStorageDirectory() + "/bletest/defaultlog/";
	public static final String TEST_LOG = Environment.getExternalStorageDirectory() + "/bletest/log/";
	public static final String DEFAULT_SCRIPT_PATH = Environment.getExternalStorageDirectory() + "/bletest/defaultscript/";
	public static final String DEFAULT_SCRIPT = "default_script.txt";
	
	/**
	 * log to SD card
	 * @param info
	 */
	public static void blueToothLog(String info) {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(info + "\n");
			Calendar calendar = Calendar.getInstance();
			// One file per hour, with no zero padding: month 3, day 7 and hour 9 give a name
			// ending -3-7-9.txt. The directory below is fixed here rather than taken from the
			// constants.
			String fileName = "bluetoothlog-"+calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH) + 1)+"-"+
			calendar.get(Calendar.DAY_OF_MONTH)+"-"+calendar.get(Calendar.HOUR_OF_DAY)+".txt";
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {	
				String path=Environment.getExternalStorageDirectory() + "/tkb/baolilog/";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Opened in append mode, so each call adds one line to that hour's file.
				FileOutputStream fos = new FileOutputStream(path+fileName, true);
				fos.write(sb.toString().getBytes());
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * log to SD card
	 * @param info
	 */
	public static void defaultLog(String path, String fileName, String info) {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(info + "\n");
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {	
				L.e(path+fileName);
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// path and fileName are concatenated directly, so path needs a trailing separator.
				FileOutputStream fos = new FileOutputStream(path+fileName, true);
				fos.write(sb.toString().getBytes());
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static List<File> readFiles(String path){
		List<File> files = new ArrayList<File>();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			L.e(path);
			File dir = new File(path);
			if(dir.exists()){
				File[] fs = dir.listFiles();
				// The method returns an empty list, never null, when storage is unmounted, the
				// directory is missing or can't be listed, or it has no entries. Subdirectories
				// are returned as entries too.
				if(fs!=null&&fs.length>0){
					for (int i = 0; i < fs.length; i++) {
						File file = fs[i];
						if(file!=null){
							files.add(file);
						}
					}
					return files;
				}
			}
		} 
		return files;
	}

	public static void saveScript(String path, String fileName, String script) throws Exception {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {		
			// Silently does nothing when any argument is null.
			if(path!=null&&fileName!=null&&script!=null){
				L.e(path+fileName);
				StringBuffer sb = new StringBuffer();
				sb.append(script);
				
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(path+fileName);
				// An existing file is deleted first, so the new content fully replaces it.
				if(file.exists()){
					file.delete();
				}
				try {
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(sb.toString().getBytes());
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Rethrown after printing, so the caller sees the failure.
					throw e;
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		} 
	}

	public static String readScript(String path, String fileName) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			L.e(path+fileName);
			try {
				File file = null ;
				// A null fileName makes path itself the file to read.
				if(fileName!=null){
					file = new File(path+fileName);
				}else{
					file = new File(path);
				}
				InputStream inStream = new FileInputStream(file);
				// The buffer is sized from the file length, and the bytes are decoded with the
				// platform default charset.
				byte[] bytes = new byte[(int)file.length()];
				inStream.read(bytes);
				inStream.close();
				return new String(bytes);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		// Null means storage is unmounted or the file couldn't be opened or read.
		return null;
	}
	
	/**
	 * obj为null返回true，里面内容为null也返回true
	 * @param obj
	 * @return
	 */
	public static boolean isNullOrEmpty(Object obj) {
		// Strings, collections and maps are empty when they have no elements, and any other
		// non-null object, including a primitive array such as byte[], gives false.
		boolean result = false;

		if (obj != null) {
			if (obj instanceof CharSequence) {
				result = ((CharSequence) obj).length() == 0;
			} else if (obj instanceof Collection) {
				result = ((Collection) obj).isEmpty();
			} else if (obj instanceof Map) {
				result = ((Map) obj).isEmpty();
			} else if (obj instanceof Object[]) {
				Object[] object = (Object[]) obj;
				if (object.length == 0) {
					result = true;
				} else {
					boolean empty = true;
					for (int i = 0; i < object.length; i++) {
						if (!isNullOrEmpty(object[i])) {
							empty = false;
							break;
						}
					}
					result = empty;
				}

			}
		} else {
			result = true;
		}

		return result;
	}
	
	
	public static String getDate(String spacing) {
		Calendar calendar = Calendar.getInstance();
		String YY = calendar.get(Calendar.YEAR)+"";
		// Calendar months are zero-based, hence the +1. Month and day are zero-padded to two
		// digits.
		int mon = calendar.get(Calendar.MONTH) + 1;
		String MON;
		if(mon<10)   
			MON = "0" + mon;
		else
			MON = mon + "";
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		String DD;
		if(d<10)
			DD = "0" + d;
		else
			DD = d + "";
		// With spacing "-", month 3 and day 7 give YYYY-03-07. Null or empty spacing gives
		// YYYYMMDD.
		if (spacing != null && spacing.length() > 0) {
			return YY  + spacing + MON + spacing + DD;
		}
		return YY + MON + DD;
	}
	
	public static String getTime(String spacing) {
		Calendar calendar = Calendar.getInstance();
		// Uses the 24-hour field. With spacing ":", hour 9, minute 5 and second 3 give 09:05:03;
		// otherwise the result is 090503.
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		String hh;
		if(h<10) 
			hh = "0" + h;
		else
			hh = h +"";
		int min = calendar.get(Calendar.MINUTE);
		String MIN;
		if(min<10) 
			MIN = "0" + min;
		else
			MIN = min +"";
		int s = calendar.get(Calendar.SECOND);
		String ss;
		if(s<10) 
			ss = "0" + s;
		else
			ss = s + "";
        if (spacing != null && spacing.length() > 0) {
        	return hh  + spacing + MIN + spacing + ss;
		}
        return hh + MIN + ss;
	}
	
	public static String getDateTime(String spacing) {
		// All fields come from one Calendar instance, so the date and time parts agree. Calling
		// getDate and getTime separately reads the clock twice.
		Calendar calendar = Calendar.getInstance();
		String YY = calendar.get(Calendar.YEAR)+"";
		int mon = calendar.get(Calendar.MONTH) + 1;
		String MON;
		if(mon<10)   
			MON = "0" + mon;
		else
			MON = mon + "";
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		String DD;
		if(d<10)
			DD = "0" + d;
		else
			DD = d + "";
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		String hh;
		if(h<10) 
			hh = "0" + h;
		else
			hh = h +"";
		int min = calendar.get(Calendar.MINUTE);
		String MIN;
		if(min<10) 
			MIN = "0" + min;
		else
			MIN = min +"";
		int s = calendar.get(Calendar.SECOND);
		String ss;
		if(s<10) 
			ss = "0" + s;
		else
			ss = s + "";
		if (spacing != null && spacing.length() > 0) {
			// With spacing "-", this gives YYYY-MM-DD-hh-mm-ss; otherwise the 14-digit form
			// YYYYMMDDhhmmss.
			return YY  + spacing + MON + spacing + DD + spacing + hh + spacing+ MIN + spacing + ss;
		}
		return YY + MON + DD + hh + MIN + ss;
	}
	
	public static int getSDK(){
		// Returns the API level of the running device.
		return Build.VERSION.SDK_INT;
	}
	
}
