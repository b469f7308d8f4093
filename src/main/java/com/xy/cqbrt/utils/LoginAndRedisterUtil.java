/*
 * Saves, clears and reads the signed-in user's details in the preference file managed by
 * SharedPreferencesInfo. Saving writes the phone number, password, user id and token from the
 * login response and sets the login flag to true. Removing deletes those four keys and sets the
 * flag to false rather than deleting it. Reading rebuilds a UserLoginInfo from the phone number
 * and password only.
 */
package com.xy.cqbrt.utils;

import android.content.Context;
import android.text.TextUtils;

import com.xy.cqbrt.model.LoginResponseObject;
import com.xy.cqbrt.model.UserLoginInfo;

public class LoginAndRedisterUtil {

    /**
     * 保存登录信息
     */
    public static void saveLoginInfo(Context context,String username, String pwd,LoginResponseObject responseObject) {
        SharedPreferencesInfo.saveTagString(context,SharedPreferencesInfo.PHONE_NUM,username);
        SharedPreferencesInfo.saveTagString(context, SharedPreferencesInfo.USER_PSW, pwd);
        // responseObject and its body must be non-null; otherwise this throws after the first two
        // keys are already committed.
        SharedPreferencesInfo.saveTagString(context, SharedPreferencesInfo.USER_ID, responseObject.body.userId);
        SharedPreferencesInfo.saveTagString(context, SharedPreferencesInfo.USER_TOKEN, responseObject.body.token);
        SharedPreferencesInfo.saveTagBoolean(context, SharedPreferencesInfo.IS_LOGIIN, true);
    }

    public static void removeLoginInfo(Context context){
        SharedPreferencesInfo.removeData(context, SharedPreferencesInfo.PHONE_NUM);
        SharedPreferencesInfo.removeData(context, SharedPreferencesInfo.USER_PSW);
        SharedPreferencesInfo.removeData(context, SharedPreferencesInfo.USER_TOKEN);
        SharedPreferencesInfo.removeData(context, SharedPreferencesInfo.USER_ID);
        SharedPreferencesInfo.saveTagBoolean(context, SharedPreferencesInfo.IS_LOGIIN, false);
    }


    public static UserLoginInfo getLoginInfo(Context context) {
        UserLoginInfo info = new UserLoginInfo();
        String username = SharedPreferencesInfo.getTagString(context, SharedPreferencesInfo.PHONE_NUM);
        String password = SharedPreferencesInfo.getTagString(context, SharedPreferencesInfo.USER_PSW);

        // A missing key reads back as an empty string, so both a cleared login and a blank stored
        // value yield null.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            // 用户名或密码为空
            info = null;
        } else {
            info.setLoginName(username);
            info.setLoginPwd(password);
        }
        return info;
    }

}
