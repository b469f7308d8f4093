/*
 * Validates an 11-digit mobile number and shows the reason for a failure as a toast.
 */
package com.xy.cqbrt.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 手机号校验，不合格时自行提示
 */
public class PhoneNumberUtil {

    public static boolean verifyPhoneNum(String phone, Context context) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(context, "手机号不能为空");
            return false;
        }
        // Requires 1, then a digit from 3 to 9, then nine digits; text of only spaces passes the
        // empty check and fails here.
        if (!phone.trim().matches("^1[3-9]\\d{9}$")) {
            ToastUtil.showToast(context, "请输入正确的手机号");
            return false;
        }
        return true;
    }
}
