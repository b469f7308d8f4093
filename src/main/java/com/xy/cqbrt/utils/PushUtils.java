/*
 * Links this device's push service registration (JPush) to the server. subChannelId sends a
 * channel id to the server and logs whether the reply code was 1. getBindDevs asks the server for
 * the user's bound devices, decodes the body with Gson and passes the list to setTags. setTags
 * saves each device locally and derives push tags from its company, region and purpose ids. For an
 * empty list, it instead deletes every saved device and clears all tags. Server calls are
 * asynchronous, through WebServiceIf callbacks.
 */
package com.xy.cqbrt.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.db.DeviceDao;
import com.xy.cqbrt.model.BindChannelRequestBody;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.GetBindDevResponseBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;

public class PushUtils {

    public static void subChannelId(final Context context,String channelId){
        BindChannelRequestBody bindChannelRequestBody= new BindChannelRequestBody();
        bindChannelRequestBody.channelId = channelId;
        // A null response is ignored; a non-null one is cast to ResponseObject and its header is
        // read directly.
        WebServiceIf.IResponseCallback subCallback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                if(response != null){
                    ResponseObject responseObject = (ResponseObject)response;
                    ResponseHeader header = responseObject.header;
                    // Success is signalled by resCode "1"; any other code is logged as a failure.
                    if(header.resCode.equals("1")){
                        LogUtil.i("subChannelId: ", "sub success");
                    }else{
                        LogUtil.i("subChannelId: ", "sub fail");
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtil.e(context,"subChannelId：","subChannelId volleyError");
            }
        };
        WebServiceIf.bindChannelID(context, bindChannelRequestBody, subCallback);
    }

    public static void setTags(Context context,ArrayList<DeviceBindInfo> devList){
        // Tags accumulate across all devices. Single-level tags are added once each, while
        // combined tags are appended for every device and may repeat until the set below removes
        // duplicates.
        List<String> tagList = new ArrayList<String>();
        if (devList != null && devList.size() > 0) {
            for (DeviceBindInfo deviceBindInfo : devList) {
                DeviceDao.saveDevice(context,deviceBindInfo);
                // Example: company 3, province 50 and purpose 2 give company_3, province_50,
                // purpose_2 and combinations such as company_3_province_50_purpose_2.
                String tag_company =  "company_" + deviceBindInfo.theCompanyId;
                if (!tagList.contains(tag_company)) {
                    tagList.add(tag_company);
                }
                String tag_province =  "province_" + deviceBindInfo.provinceId;
                if (!tagList.contains(tag_province)) {
                    tagList.add(tag_province);
                }
                String tag_city =  "city_" + deviceBindInfo.cityId;
                if (!tagList.contains(tag_city)) {
                    tagList.add(tag_city);
                }
                String tag_area =  "area_" + deviceBindInfo.areaId;
                if (!tagList.contains(tag_area)){
                    tagList.add(tag_area);
                }
                String tag_village =  "village_" + deviceBindInfo.villageId;
                if (!tagList.contains(tag_village)){
                    tagList.add(tag_village);
                }
                String tag_purpose =  "purpose_" + deviceBindInfo.devicePurposeId;
                if (!tagList.contains(tag_purpose)){
                    tagList.add(tag_purpose);
                }
                // Nine combinations start with the company tag, running from company plus purpose
                // to company, village and purpose.
                tagList.add(tag_company +"_" + tag_purpose);
                tagList.add(tag_company + "_" + tag_province);
                tagList.add(tag_company + "_" + tag_province +"_" + tag_purpose);
                tagList.add(tag_company + "_" + tag_city);
                tagList.add(tag_company + "_" + tag_city + "_" +tag_purpose);
                tagList.add(tag_company + "_" + tag_area);
                tagList.add(tag_company + "_" + tag_area +"_" + tag_purpose);
                tagList.add(tag_company + "_" + tag_village);
                tagList.add(tag_company + "_" + tag_village +"_" + tag_purpose);

                // Four region-plus-purpose tags bring each device to at most nineteen entries
                // before deduplication.
                tagList.add(tag_province + "_" + tag_purpose);
                tagList.add(tag_city + "_" + tag_purpose);
                tagList.add(tag_area +"_" + tag_purpose);
                tagList.add(tag_village +"_" + tag_purpose);
            }
        }else{
            // A null or empty list wipes the local device table and removes every push tag; the
            // random int serves as the sequence number for this call.
            DeviceDao.delAll(context);
            JPushInterface.cleanTags(context, new Random().nextInt());
        }
        // The list has entries only when devices were given, because the empty branch adds none.
        if(tagList.size() > 0){
            // The HashSet drops repeated combined tags, and filterValidTags removes any that the
            // push library rejects. setTags then replaces the device's whole tag set.
            Set<String> tags = new HashSet<String>();
            for (String tag : tagList) {
                tags.add(tag);
            }
            tags = JPushInterface.filterValidTags(tags);
            JPushInterface.setTags(context, new Random().nextInt(), tags);
        }
    }

    public static void getBindDevs(final Context context){
        WebServiceIf.IResponseCallback getDevCallback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                if(response != null){
                    Gson gson = new Gson();
                    ResponseObject responseObject = (ResponseObject)response;
                    // The body arrives as an untyped object, so it is turned back into a string
                    // and parsed by Gson into GetBindDevResponseBody.
                    GetBindDevResponseBody responseBody = gson.fromJson( String.valueOf(responseObject.body),GetBindDevResponseBody.class);
                    ResponseHeader header = responseObject.header;
                    if(header != null){
                        if("1".equals(header.resCode)){
                            // Both branches call setTags; a null or empty list there takes the
                            // branch that deletes saved devices and clears tags.
                            if(responseBody.bindDeviceList != null && responseBody.bindDeviceList.size() > 0){
                                LogUtil.i("getBindDevs", "获取绑定设备列表成功");
                                setTags(context,responseBody.bindDeviceList);
                            }else{
                                LogUtil.i("getBindDevs", "暂无设备");
                                setTags(context,responseBody.bindDeviceList);
                            }
                        }else{
                            LogUtil.i("getBindDevs", "获取绑定设备列表失败");
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtil.e(context,"getBindDevs：","获取绑定设备失败");
            }
        };
        WebServiceIf.getBindDevs(context, getDevCallback);
    }
}
