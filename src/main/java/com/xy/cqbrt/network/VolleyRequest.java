/*
 * Sends the app's encrypted POST requests through one shared Volley queue and decodes their
 * replies. excuteString posts a form field appData that holds the plain header and the
 * AES-encrypted JSON body, and excuteMultiPart does the same while adding file attachments. Both
 * parse the reply's data field into a ResponseObject and compare its header sign with the sign
 * sent in the request. On a match they decrypt the body with the same key before calling back.
 * WebServiceIf, in this document, computes the sign and key and calls both.
 */
package com.xy.cqbrt.network;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.activity.LoginActivity;
import com.xy.cqbrt.aes.AESOperator;
import com.xy.cqbrt.model.RequestObject;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.utils.JsonTool;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyRequest {

	public final static String TAG = "VolleyRequest";
	private final static long UPDATE_KEY_INTERVAL = 1 * 60 * 60 * 1000;
	/**
	 * Shared queue, created on the first getInstance call; both excuteString and excuteMultiPart
	 * add their requests to it.
	 */
	private static RequestQueue mRequestQueue = null;
	private static RequestQueue mMutipartRequestQueue = null;

	/**
	 * Builds the queue from the application context so it holds no reference to the Activity
	 * passed in; later calls return the same queue whatever ctx is.
	 */
	public static RequestQueue getInstance(Context ctx) {
		if (mRequestQueue == null)
			mRequestQueue = Volley
					.newRequestQueue(ctx.getApplicationContext());
		return mRequestQueue;
	}

	/**
	 * Posts a form request and delivers a ResponseObject, or null, to callbackIf. keyFinal is the
	 * AES key both for encrypting the outgoing body and for decrypting the reply, and interSign is
	 * the sign a reply must carry for its body to be decrypted.
	 */
	public static void excuteString(final Context ctx, String url,
			final RequestObject requestObject, final String keyFinal,
			final String interSign, final WebServiceIf.IResponseCallback callbackIf) {
		RequestQueue queue = getInstance(ctx.getApplicationContext());

		Response.Listener<String> responseListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("接口测试", "onResponse");
				try {
					ResponseObject responseObject = null;
					// The reply is an outer JSON object whose data field is itself a JSON string;
					// a missing data field throws JSONException, which the catch below turns into
					// onErrorResponse.
					JSONObject json = new JSONObject(response);
					String data = json.getString("data");
					// When data is empty, responseObject stays null and the callback still
					// receives null.
					if (!TextUtils.isEmpty(data)) {

						Gson gson = new Gson();
						responseObject = gson.fromJson(data,
								ResponseObject.class);
						if (responseObject == null) {
							LogUtil.e(ctx, "VolleyRequest response:",
									"response转换对象出错");
						}

						String sign = responseObject.header.sign;
						// An empty sign skips both decryption and the mismatch toast, so the body
						// reaches the callback as received.
						if (!TextUtils.isEmpty(sign)) {
							if (sign.equals(interSign)) {
								if (responseObject.body != null
										&& !responseObject.body.equals("")) {
									String updateBody = AESOperator
											.getInstance()
											.decrypt(
													String.valueOf(responseObject.body),
													keyFinal);
									// After decryption the body is replaced by a Map, so callers
									// see a map rather than the ciphertext string.
									responseObject.body = JsonTool
											.jsonToMap(updateBody);
									// Any decrypted body whose text contains splash is kept
									// globally as raw JSON, whichever endpoint it came from.
									if (updateBody.contains("splash")) {
										Globals.splashInterStr = updateBody;
									}
								}
							} else {
								// On a sign mismatch the user is only warned: the body stays
								// encrypted and the callback below is still invoked.
								ToastUtil.showToast(ctx, "账号异常，请重新登录");
							}
						}
						String s = gson.toJson(responseObject).trim();

					}
					// Runs inside the try, so an exception thrown by the callback itself, such as
					// its declared JSONException, also leads to onErrorResponse after onResponse
					// has started.
					callbackIf.onResponse(responseObject);
				} catch (Exception e) {
					e.printStackTrace();
					callbackIf.onErrorResponse(new VolleyError());
				}
			}
		};

		// Network and HTTP errors go straight to the caller with Volley's own error.
		Response.ErrorListener responseErrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("接口测试", "onErrorResponse："+error.getMessage());
				callbackIf.onErrorResponse(error);
			}
		};

		// Only getParams is overridden, so the headers and the form content type are
		// StringRequest's defaults.
		StringRequest mystringRequest = new StringRequest(Request.Method.POST, url,
				responseListener, responseErrorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				try {
					Gson gson = new Gson();
					Map<String, Object> appData = new HashMap<String, Object>();
					appData.put("header", requestObject.appData.header);
					String encryptStr = AESOperator.getInstance().encrypt(
							gson.toJson(requestObject.appData.body), keyFinal);
					appData.put("body", encryptStr);

					String appDataStr = gson.toJson(appData);
					params.put("appData", appDataStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("接口测试", params.toString());
				return params;
			}

		};
		// 100000 ms timeout with one retry; Volley adds timeout times multiplier on a retry, so
		// the first try gets 100 s and the retry 200 s.
		mystringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1.0f)); 
		queue.add(mystringRequest);
	}

	/**
	 * Same protocol as excuteString but sent as a multipart upload; here the callback receives a
	 * JSON String instead of a ResponseObject.
	 */
	public static void excuteMultiPart(Context ctx, String url,
			Map<String, File> uploadFiles, final String interSign,
			final String keyFinal, RequestObject requestObject,
			WebServiceIf.IResponseCallback callbackIf) {
		RequestQueue queue = getInstance(ctx);
		Response.Listener<String> responseListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					String data = json.getString("data");
					Gson gson = new Gson();
					ResponseObject responseObject = gson.fromJson(data,
							ResponseObject.class);
					String sign = responseObject.header.sign;
					// Unlike excuteString, an empty sign is treated the same as a mismatch here.
					if (!TextUtils.isEmpty(sign) && sign.equals(interSign)) {
						if (!TextUtils.isEmpty(String
								.valueOf(responseObject.body))) {
							String updateBody = AESOperator.getInstance()
									.decrypt(
											String.valueOf(responseObject.body),
											keyFinal);
							// The body becomes the decrypted text itself, not a Map.
							responseObject.body = updateBody;
						}
					} else {
						// A mismatch shows a message and opens LoginActivity, yet execution
						// continues and the callback still receives the still-encrypted reply.
						ToastUtil.showToast(ctx, "系统异常,请重新登录");
						Intent intent = new Intent(ctx, LoginActivity.class);
						ctx.startActivity(intent);
					}
					String s = gson.toJson(responseObject).trim();
					
					// Callers receive the whole ResponseObject re-serialized to JSON.
					callbackIf.onResponse(s);
				} catch (Exception e) {
					e.printStackTrace();
					callbackIf.onErrorResponse(new VolleyError());
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener responseErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callbackIf.onErrorResponse(error);
			}
		};

		// The body is encrypted once here, before the request is queued; if this fails, params
		// stays empty.
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			Gson gson = new Gson();
			Map<String, Object> appData = new HashMap<String, Object>();
			appData.put("header", requestObject.appData.header);
			String encryptStr = AESOperator.getInstance().encrypt(
					gson.toJson(requestObject.appData.body), keyFinal);
			appData.put("body", encryptStr);
			String appDataStr = gson.toJson(appData);
			params.put("appData", appDataStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(
				url, responseErrorListener, responseListener);
		multipartRequest.addStringParams(params);

		// 填将本地文件类型转换为二进制文件后上传到服务器。
		String infoStr = "VolleyRequest request uploadFile:";
		// Each map key becomes the part name, and every file is labelled image/png whatever its
		// real type; an empty map adds no parts.
		for (String key : uploadFiles.keySet()) {
			infoStr += "\n" + key;
			multipartRequest.addAttachment(MediaType.parse("image/png"), key,
					uploadFiles.get(key));
		}
		multipartRequest.buildRequest();
		// 500000 ms with one retry and multiplier 1.0 gives 500 s for the first try and 1000 s for
		// the retry.
		multipartRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f)); 
		queue.add(multipartRequest);
	}

}
