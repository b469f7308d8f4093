/*
 * Builds signed parameter strings for an account-authorization request. buildAuthInfoMap fills
 * fixed fields plus the caller's ids, and buildOrderParam renders the map as sorted, URL-encoded
 * key=value pairs. getSign signs the same pairs unencoded with SHA256withRSA. Both go through
 * join, so the signed text and the sent parameters share one key order and differ only in
 * encoding.
 */
package com.xy.cqbrt.utils;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付宝授权参数的拼装与签名（RSA2）
 */
public class OrderInfoUtil2_0 {

    /**
     * HashMap order doesn't matter because join sorts the keys before use.
     */
    public static Map<String, String> buildAuthInfoMap(String pid, String appId, String targetId) {
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("app_id", appId);
        keyValues.put("pid", pid);
        keyValues.put("apiname", "com.alipay.account.auth");
        keyValues.put("app_name", "mc");
        keyValues.put("biz_type", "openservice");
        keyValues.put("product_id", "APP_FAST_LOGIN");
        keyValues.put("scope", "kuaijie");
        keyValues.put("target_id", targetId);
        keyValues.put("auth_type", "AUTHACCOUNT");
        // Declares the signature algorithm that getSign uses.
        keyValues.put("sign_type", "RSA2");
        return keyValues;
    }

    /**
     * 按键名排序拼成 key=value&...，值做URL编码
     */
    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    /**
     * 对未编码的排序参数串签名，返回 sign=编码后的签名
     */
    public static String getSign(Map<String, String> map, String rsaKey) {
        try {
            // rsaKey must be a Base64 PKCS#8 private key; anything else lands in the catch.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initSign(key);
            signature.update(join(map, false).getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 on one line, so the value stays a single URL parameter.
            String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            // Base64 text may contain +, / and =, which URL encoding escapes.
            return "sign=" + URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // A failure returns an empty signature instead of throwing.
            return "sign=";
        }
    }

    private static String join(Map<String, String> map, boolean encode) {
        List<String> keys = new ArrayList<String>(map.keySet());
        // Natural string order, e.g. apiname before app_id before app_name.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        try {
            for (String key : keys) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = map.get(key);
                // When encoding, URLEncoder writes a space as +, so the value "a b" becomes a+b.
                sb.append(key).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
