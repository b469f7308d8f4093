/*
 * Builds and parses JSON with org.json for server calls. GetJsonData wraps a caller-supplied body
 * fragment in a Head carrying the app key, the index id, a timestamp and a verify code. jsonToMap
 * copies a JSON object's top-level members into a HashMap.
 */
package com.xy.cqbrt.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import com.xy.cqbrt.aes.AESOperator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTool {
	/**
     * 将键值对转换成json字符串的方法
	 */
	public static String GetJsonString(Object Key,Object Value) throws JSONException {
        return  new JSONObject().put((String)Key,Value).toString();
    }
	
    /**
     * 将json格式字符串转换成JSONObject
     */
    public static JSONObject GetObject(String JsonStr) throws JSONException {
		return new JSONObject(JsonStr);
    }
    
    /**
     * 为服务器调用生成JSON
     *
     * @param
     *IndexId
     * @param
     *AppKey
     * @param
     *Body
     */
    public static String GetJsonData(String IndexId, String AppKey, String Body) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);// 设置日期格式
        String NowTime = df.format(new Date());// new Date()为获取当前系统时间
        // The timestamp is 14 digits in the yyyyMMddHHmmss pattern with the index id appended, so
        // the verify code depends on both.
        String Code = NowTime + IndexId;
        String VerifyCode;
        try {
            VerifyCode = AESOperator.getInstance().encrypt(Code, AppKey);
        } catch (Exception e) {
            // Any encryption failure returns null instead of a request.
            return null;
        }
        // Body must be member text without its outer braces, since the braces are added here
        // around it.
        String Head = "{\"Head\":{\"AppKey\":\""+AppKey+"\",\"IndexId\":\""+IndexId+"\",\"VerifyCode\":\""+VerifyCode+"\",\"Timestamp\":\""+NowTime+"\"},";
        return Head
                + "\"Body\":{" + Body + "}" + "}";
    }
    public static Map<String,Object> jsonToMap(String json){
        Map<String,Object> map = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            map = new HashMap<>();
            while (keyIter.hasNext()){
                key = keyIter.next();
                // Values keep their org.json types, so nested objects stay JSONObject and arrays
                // stay JSONArray.
                value = jsonObject.get(key);
                map.put(key,value);
            }
        }catch (Exception e){
            e.printStackTrace();
            // Text that does not parse as a JSON object yields null, not an empty map.
            map = null;
        }
        return map;
    }
}
