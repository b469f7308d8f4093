/*
 * Maps error codes, both the library's own codes and card status words, to messages through a
 * static table filled once when the class loads.
 */
package com.sollanex.tkb.btjar.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 卡操作错误码对应的错误信息
 */
public class CardErrorUtil {
    private static final Map<String, String> ERRORS = new HashMap<String, String>();

    static {
        ERRORS.put("1003", "返回数据长度错误");
        ERRORS.put("6E81", "返回指令与发送指令不匹配");
        ERRORS.put("1011", "返回状态码SW1不符");
        ERRORS.put("1012", "返回状态码SW2不符");
        ERRORS.put("1013", "返回数据不符");
        ERRORS.put("1014", "写入数据为空");
        ERRORS.put("1015", "密钥为空");
        ERRORS.put("1016", "不支持的卡类型");
        ERRORS.put("1017", "读取长度须在1-255之间");
        ERRORS.put("9998", "设备未连接");
        ERRORS.put("9999", "蓝牙通讯失败或超时");
        ERRORS.put("6700", "指令长度错误");
        ERRORS.put("6982", "安全状态不满足");
        ERRORS.put("6983", "密钥已锁定");
        ERRORS.put("6A82", "文件未找到");
        ERRORS.put("6A86", "参数P1P2错误");
        ERRORS.put("6D00", "指令不支持");
        ERRORS.put("6E00", "CLA不支持");
    }

    /**
     * 错误码不区分大小写，未知错误码返回包含该码的提示
     */
    public static String getErrorMsg(String code) {
        // Keys are stored upper-case, so lower-case codes from ByteUtil.hexToStr, such as 6a82,
        // still match. An unknown code falls back to a message that embeds the code, and a null
        // code embeds the word null.
        String msg = code == null ? null : ERRORS.get(code.toUpperCase(Locale.US));
        return msg != null ? msg : "未知错误(" + code + ")";
    }
}
