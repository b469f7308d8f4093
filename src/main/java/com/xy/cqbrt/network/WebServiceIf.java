/*
 * Maps each app call to a server endpoint name and sends it through VolleyRequest with a signed
 * header and a per-request AES key. Every wrapper fixes the request code "101" and version "1.0",
 * picks the endpoint name and hands its body to excuteRequest; updateUserInfo instead uses
 * excuteMultiRequest so it can attach a file. Both builders read userId, token and the login flag
 * from SharedPreferencesInfo. They derive an MD5 sign over endpoint, body, version, timestamp,
 * user and token, then derive the key from that sign, so the key changes with every request. The
 * URL is AppConstants.SERVER_IP followed by the endpoint name and ".win".
 */
package com.xy.cqbrt.network;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.model.BindChannelRequestBody;
import com.xy.cqbrt.model.BindDevRequestBody;
import com.xy.cqbrt.model.CRCreateRequestBody;
import com.xy.cqbrt.model.CRListRequestBody;
import com.xy.cqbrt.model.CreateOrderRequestBody;
import com.xy.cqbrt.model.DeleteDevRequestBody;
import com.xy.cqbrt.model.DeskeyRequestBody;
import com.xy.cqbrt.model.DevsListRequestBody;
import com.xy.cqbrt.model.ForgetPwdRequestBody;
import com.xy.cqbrt.model.GasRecordRequestBody;
import com.xy.cqbrt.model.GasToMoneyRequestBody;
import com.xy.cqbrt.model.GetAlipayConfigRequestBody;
import com.xy.cqbrt.model.GetCardPassRequestBody;
import com.xy.cqbrt.model.GetCompanyListRequestBody;
import com.xy.cqbrt.model.GetNotWriteCardRequestBody;
import com.xy.cqbrt.model.HollListRequestBody;
import com.xy.cqbrt.model.LaunchImgAndUpdateRequestBody;
import com.xy.cqbrt.model.LoginRequestBody;
import com.xy.cqbrt.model.MachineMeterBillListRequestBody;
import com.xy.cqbrt.model.MessageListRequestBody;
import com.xy.cqbrt.model.MessageReadedRequestBody;
import com.xy.cqbrt.model.MoneyToGasRequestBody;
import com.xy.cqbrt.model.MoneyToGasRequestBodyList;
import com.xy.cqbrt.model.PayResultRequestBody;
import com.xy.cqbrt.model.QuanCunRequestBody;
import com.xy.cqbrt.model.QuanCunUpdateRequestBody;
import com.xy.cqbrt.model.RegisterRequestBody;
import com.xy.cqbrt.model.RequestBody;
import com.xy.cqbrt.model.RequestObject;
import com.xy.cqbrt.model.SelfDeviceListRequestBody;
import com.xy.cqbrt.model.SendPayResultRequestBody;
import com.xy.cqbrt.model.UpdateInfoRequestBody;
import com.xy.cqbrt.model.UpdatePhoneRequestBody;
import com.xy.cqbrt.model.UpdatePwdRequestBody;
import com.xy.cqbrt.model.VerifyCodeRequestBody;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.SharedPreferencesInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;

public class WebServiceIf {

	/* 请求回调接口 */
	public interface IResponseCallback {
		/**
		 * Receives the decoded ResponseObject, or null, from the excuteString path, and a JSON
		 * String from the multipart path; a JSONException thrown here is caught by VolleyRequest
		 * and reported through onErrorResponse.
		 */
		public void onResponse(Object obj) throws JSONException;

		/**
		 * Called with Volley's error on network failure, or with an empty VolleyError when the
		 * reply cannot be parsed or decrypted.
		 */
		public void onErrorResponse(VolleyError error);
	}

	/**
	 * Endpoint startup, so the URL becomes SERVER_IP + "startup.win".
	 */
	public static void getSplashImg(Context ctx,
			LaunchImgAndUpdateRequestBody reqBody, IResponseCallback callbackIf) {
		String inter = "startup";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	/**
	 * Takes no body from the caller: a fresh RequestBody is signed and sent, so the body segment
	 * of the sign is Gson's output for that bare instance.
	 */
	public static void getCityList(Context ctx, IResponseCallback callbackIf) {
		String inter = "appAddressList";
		String reqCode = "101";
		String version = "1.0";
		RequestBody reqBody = new RequestBody();
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void getCompanyList(Context ctx,
			GetCompanyListRequestBody reqBody, IResponseCallback callbackIf) {
		String inter = "appCompanyList";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	/**
	 * Both verification-code calls share VerifyCodeRequestBody and differ only in endpoint; as
	 * with every call, user fields enter the sign only while the login flag is set.
	 */
	public static void getVerifyCode(Context ctx,
			VerifyCodeRequestBody reqBody, IResponseCallback callbackIf) {
		String inter = "verifycodeNotlogin";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void getVerifyCodeLogin(Context ctx,
			VerifyCodeRequestBody reqBody, IResponseCallback callbackIf) {
		String inter = "verifycodeLogin";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void register(Context ctx, RegisterRequestBody reqBody,
			IResponseCallback callbackIf) {
		String inter = "RegisterUser";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	/**
	 * If the login flag is false at this point, the userId and token segments of the sign and key
	 * are empty.
	 */
	public static void login(Context ctx, LoginRequestBody reqBody,
			IResponseCallback callbackIf) {
		String inter = "UserLogin";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void updatePhone(Context ctx, UpdatePhoneRequestBody reqBody,
			IResponseCallback callbackIf) {
		String inter = "UpdatePhone";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void updatePwd(Context ctx, UpdatePwdRequestBody reqBody,
			IResponseCallback callbackIf) {
		String inter = "UpdatePsw";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void forgetPwd(Context ctx, ForgetPwdRequestBody reqBody,
			IResponseCallback callbackIf) {
		String inter = "ForgetPsw";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void getAlipayConfig(Context ctx,
			GetAlipayConfigRequestBody reqBody, IResponseCallback callbackIf) {
		String inter = "GetAlipayOrderConfig";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	/**
	 * Like getCityList, sends a bare RequestBody; the user is identified only by the userId passed
	 * to RequestObject and by the userId and token folded into the sign.
	 */
	public static void getBindDevs(Context ctx, IResponseCallback callbackIf) {
		String inter = "appDeviceBindList";
		String reqCode = "101";
		String version = "1.0";
		RequestBody reqBody = new RequestBody();
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void getDevsList(Context ctx, DevsListRequestBody reqBody,
			IResponseCallback callbackIf) {
		String inter = "appDeviceQuery";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void bindDev(Context ctx, BindDevRequestBody reqBody,
			IResponseCallback callbackIf) {
		String inter = "appDeviceBind";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void deleteBindDev(Context ctx,
			DeleteDevRequestBody reqBody, IResponseCallback callbackIf) {
		String inter = "appDeviceUnbind";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	/**
	 * GasRecordRequestBody is also used by cardGasRecordCeb; the two calls differ only in
	 * endpoint.
	 */
	public static void getGasRecordList(Context ctx,
			GasRecordRequestBody reqBody, IResponseCallback callbackIf) {
		String inter = "appGasRecord";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	/**
	 * Posts any RequestBody to the same UserLogin endpoint that login uses.
	 */
	public static void serverTest(Context ctx, RequestBody reqBody,
			IResponseCallback callbackIf) {
		String inter = "UserLogin";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void getUserInfo(Context ctx, RequestBody reqBody,
			IResponseCallback callbackIf) {
		String inter = "GetUserInfo";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	/**
	 * The only wrapper on the multipart path; a given file is sent under part name head, and a
	 * null file leaves the map empty so only appData is sent.
	 */
	public static void updateUserInfo(Context ctx,
			UpdateInfoRequestBody reqBody, File filePath,
			IResponseCallback callbackIf) {
		String inter = "UpdateUserInfo";
		String reqCode = "101";
		String version = "1.0";
		Map<String, File> files = new HashMap<String, File>();
		if (null != filePath) {
			files.put("head", filePath);
		}
		excuteMultiRequest(ctx, files, reqBody, inter, version, reqCode,
				callbackIf);
	}

	public static void getCardDesKey(Context ctx, DeskeyRequestBody reqBody,
			IResponseCallback callbackIf) {
		String inter = "appDesKey";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void getMessageList(Context ctx,
			MessageListRequestBody reqBody, IResponseCallback callbackIf) {
		String inter = "appPushMessageList";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void setMessageReaded(Context ctx,
			MessageReadedRequestBody reqBody, IResponseCallback callbackIf) {
		String inter = "appReadMessage";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void bindChannelID(Context ctx,
			BindChannelRequestBody reqBody, IResponseCallback callbackIf) {
		String inter = "appBindChannelId";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void subCR(Context ctx, CRCreateRequestBody reqBody,
			IResponseCallback callbackIf) {
		String inter = "appApplyMessage";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void getCRList(Context ctx, CRListRequestBody reqBody,
			IResponseCallback callbackIf) {
		String inter = "appApplyMessageList";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void getHollList(Context ctx, HollListRequestBody reqBody,
			IResponseCallback callbackIf) {
		String inter = "appBusinessHallList";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void getCardPassword(Context ctx,
			GetCardPassRequestBody reqBody, IResponseCallback callbackIf) {
		String inter = "appCardPassword";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void gasToMoney(Context ctx, GasToMoneyRequestBody reqBody,
			IResponseCallback callbackIf) {
		String inter = "appGas2Money";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void moneyToGas(Context ctx, MoneyToGasRequestBody reqBody,
			IResponseCallback callbackIf) {
		String inter = "appMoney2Gas";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	/**
	 * 获取订单tokenId
	 * 
	 * @param ctx
	 * @param reqBody
	 * @param callbackIf
	 */
	public static void getOrderTokenId(Context ctx,
			CreateOrderRequestBody reqBody, IResponseCallback callbackIf) {
		String inter = "appCreateOrder";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	/**
	 * 发送支付结果
	 * 
	 * @param ctx
	 * @param reqBody
	 * @param callbackIf
	 */
	public static void sendPayResult(Context ctx,
			SendPayResultRequestBody reqBody, IResponseCallback callbackIf) {
		String inter = "appPayResult";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	/**
	 * 实体表充值记录列表
	 * 
	 * @param ctx
	 * @param reqBody
	 * @param callbackIf
	 */
	public static void getMachineBillList(Context ctx,
			MachineMeterBillListRequestBody reqBody, IResponseCallback callbackIf) {
		String inter = "appPhysicalGasBill";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callbackIf);
	}

	public static void getPayResult(Context ctx, PayResultRequestBody req,
			IResponseCallback callback) {
		String inter = "appPayQuery";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, req, inter, version, reqCode, callback);
	}

	/**
	 * 圈存设备列表
	 */
	public static void getSelfDeviceList(Context ctx,
			SelfDeviceListRequestBody reqBody, IResponseCallback callback) {
		String inter = "toGetSelfDevice";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callback);
	}

	/**
	 * 创建订单，获取圈存订单
	 */
	public static void createOrderSelfDevice(Context ctx,
			CreateOrderRequestBody reqBody, IResponseCallback callback) {
		// Shares CreateOrderRequestBody with getOrderTokenId and createOrderForCeb; only the
		// endpoint name, and with it the URL, sign and key, differ.
		String inter = "appCreateOrderOfEnSi";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callback);
	}

	/**
	 * 圈存记录
	 */
	public static void getSelfDeviceRecord(Context ctx,
			QuanCunRequestBody reqBody, IResponseCallback callback) {
		String inter = "appTransferListQuery";
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callback);
	}

	/**
	 * 金额列表换算气量
	 */
	public static void moneyToGasList(Context ctx,
			MoneyToGasRequestBodyList reqBody, IResponseCallback callback) {
		// From here on the endpoint names come from AppConstants instead of literals, and they
		// build the URL, sign and key in the same way.
		String inter = AppConstants.METHOD_INDEX_ID_MONEY_TO_GAS_LIST;
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callback);
	}

	/**
	 * 创建光大支付订单
	 */
	public static void createOrderForCeb(Context ctx,
			CreateOrderRequestBody reqBody, IResponseCallback callback) {
		String inter = AppConstants.METHOD_INDEX_ID_CREATE_ORDER_CEB;
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callback);
	}

	/**
	 * 圈存写卡状态上传
	 */
	public static void updateWriteStatus(Context ctx,
			QuanCunUpdateRequestBody reqBody, IResponseCallback callback) {
		String inter = AppConstants.METHOD_INDEX_ID_UPDATE_WRITE_STATUS;
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callback);
	}

	/**
	 * 光大支付充值记录
	 */
	public static void cardGasRecordCeb(Context ctx,
			GasRecordRequestBody reqBody, IResponseCallback callback) {
		String inter = AppConstants.METHOD_INDEX_ID_CARD_GAS_RECORD_CEB;
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callback);
	}

	/**
	 * 未写卡的圈存记录
	 */
	public static void getNotWriteCard(Context ctx,
			GetNotWriteCardRequestBody reqBody, IResponseCallback callback) {
		String inter = AppConstants.METHOD_INDEX_ID_GET_NOT_WRITE_CARD;
		String reqCode = "101";
		String version = "1.0";
		excuteRequest(ctx, reqBody, inter, version, reqCode, callback);
	}

	/**
	 * Signs and sends one form request. Example with the login flag false, endpoint appAddressList
	 * and a body serializing to {}: signFormat is appAddressList-{}-1.0-T--101-, where T is the
	 * millisecond timestamp, and its MD5 hex is the sign.
	 */
	public static void excuteRequest(Context ctx, RequestBody requestBody,
			String inter, String version, String reqCode,
			IResponseCallback callbackIf) {

		Gson gson = new Gson();
		// 签名时间戳
		String timestamp = String.valueOf(System.currentTimeMillis());
		// 请求实体
		String body = gson.toJson(requestBody);
		String userId = SharedPreferencesInfo.getTagString(ctx,
				"userId");
		String token = SharedPreferencesInfo.getTagString(ctx,
				"token");
		boolean isLogin = SharedPreferencesInfo.getTagBoolean(ctx,
				"login", false);
		// When the login flag is unset or missing, userId and token become empty strings even if
		// values are stored.
		if (!isLogin) {
			userId = "";
			token = "";
		}
		

		// 签名字串格式
		String signFormat = inter + "-" + body + "-" + version + "-"
				+ timestamp + "-" + userId + "-" + reqCode + "-" + token;
		// 计算signFormat的md5 hex值
		String sign = DigestUtils.md5Hex(signFormat.trim());
		// 构造请求实体
		RequestObject requestObj = new RequestObject(inter, version, userId,
				reqCode, sign, timestamp);
		// The object itself, not the JSON string above, becomes the body; VolleyRequest serializes
		// it again before encrypting it.
		requestObj.appData.body = requestBody;

		// 请求密钥原始格式
		String keyFormate = inter + "-" + version + "-" + sign + "-"
				+ timestamp + "-" + userId + "-" + reqCode + "-" + token;
		// 请求密钥
		String keyFinal = DigestUtils.md5Hex(keyFormate.trim());
		// keyFinal hashes the sign in place of the body and still includes the token, so it
		// differs from the sign though built from the same parts; it is handed to VolleyRequest as
		// the AES key and not placed in the request here. For endpoint appAddressList the URL is
		// SERVER_IP + "appAddressList.win".
		String url = AppConstants.SERVER_IP + inter + ".win";

		// Sends only when RequestObject produced a header; otherwise nothing is queued and
		// callbackIf is never called.
		if (requestObj.appData.header != null) {

			VolleyRequest.excuteString(ctx, url.trim(), requestObj, keyFinal,
					sign, callbackIf);
		}
		// Logs after queuing; the reply arrives later through Volley's listeners.
		LogUtil.d("TAG", "url="+url+"=="+requestObj+"=="+sign+"=========");
	}

	/**
	 * Repeats excuteRequest's sign and key derivation exactly, so a change to either format has to
	 * be made in both methods; it differs only in passing files on to excuteMultiPart.
	 */
	public static void excuteMultiRequest(Context ctx,
			Map<String, File> files, RequestBody requestBody, String inter,
			String version, String reqCode, IResponseCallback callbackIf) {

		Gson gson = new Gson();
		// 签名时间戳
		String timestamp = String.valueOf(System.currentTimeMillis());
		// 请求实体
		String body = gson.toJson(requestBody);
		String userId = SharedPreferencesInfo.getTagString(ctx,
				"userId");
		String token = SharedPreferencesInfo.getTagString(ctx,
				"token");
		boolean isLogin = SharedPreferencesInfo.getTagBoolean(ctx,
				"login", false);
		if (!isLogin) {
			userId = "";
			token = "";
		}

		// 签名字串格式
		String signFormat = inter + "-" + body + "-" + version + "-"
				+ timestamp + "-" + userId + "-" + reqCode + "-" + token;

		// 计算signFormat的md5 hex值
		String sign = DigestUtils.md5Hex(signFormat.trim());
		// 构造请求实体
		RequestObject requestObj = new RequestObject(inter, version, userId,
				reqCode, sign, timestamp);
		requestObj.appData.body = requestBody;

		// 请求密钥原始格式
		String keyFormat = inter + "-" + version + "-" + sign + "-"
				+ timestamp + "-" + userId + "-" + reqCode + "-" + token;
		// 请求密钥
		String keyFinal = DigestUtils.md5Hex(keyFormat.trim());

		String url = AppConstants.SERVER_IP + inter + ".win";

		// excuteMultiPart takes interSign before keyFinal, the reverse of excuteString, and the
		// arguments here follow that order.
		if (requestObj.appData.header != null) {
			VolleyRequest.excuteMultiPart(ctx, url.trim(), files, sign,
					keyFinal, requestObj, callbackIf);
		}
	}
}
