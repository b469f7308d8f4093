/*
 * Shows a payment page in an embedded WebView and routes each navigation it intercepts. Web links
 * load in place, payment-app links go to outside apps, and a fixed callback URL ends the flow.
 * shouldOverrideUrlLoading sends every URL to doSchemeJump, which calls either loadUrl (which may
 * call open) or openBrowser. Reaching the callback URL either asks the server for a pending card
 * write and opens WriteCardActivity, or finishes the earlier recharge screens through goHomePage.
 * isFirstLoad is shared state that decides whether a Referer header is added.
 */
package com.xy.cqbrt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.AppManager;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.GetNotWriteCardRequestBody;
import com.xy.cqbrt.model.NotWriteCardResponseBody;
import com.xy.cqbrt.model.NotWriteCardResponseModel;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;

import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class CebPayActivity extends BasicActivity {
	private static final String TAG = CebPayActivity.class.getSimpleName();
	private WebView webView;
	private String url;
	/**
	 * Stays false until the first intercepted ordinary navigation; from then on, every such
	 * navigation carries the Referer header.
	 */
	private boolean isFirstLoad = false;
	/**
	 * Sent on to WriteCardActivity, and its ids fill the card query in processCard.
	 */
	private DeviceBindInfo deviceInfo = null;
	private String appOrderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ceb_pay);
		url = getIntent().getStringExtra("cebUrl");
		deviceInfo = (DeviceBindInfo) getIntent().getSerializableExtra(
				"DeviceInfo");
		// If the extra is missing, the order id becomes the string "0".
		appOrderId = String.valueOf(getIntent().getIntExtra("appOrderId", 0));
		initTile();
		init();
	}

	private void initTile() {
		TitleBar title = (TitleBar) findViewById(R.id.title_bar);
		title.setTitle("确认缴费");
		title.setLeftIconClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * JavaScript, DOM storage and geolocation are enabled, and the cache is bypassed, so every
	 * load of the payment page is fresh.
	 */
	private void init() {
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings settings = webView.getSettings();
		String dir = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(dir);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants location to any origin that asks, and the second true makes the browser
				// remember the grant.
				callback.invoke(origin, true, true);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				Log.d(TAG, url);
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A new header map is built per navigation, so a Referer set for one URL never
				// carries over to the next.
				Map<String, String> extraHeaders = new HashMap<String, String>();
				if (url.contains("wx.tenpay.com")) {
					extraHeaders.put("Referer", "https://yaoyao.cebbank.com");
				} else if (url
						.contains("https://203.0.113.10/asynPayCallBack.win")) {
					// Card-meter payments still need the card written, so they query the server
					// first; other device types go straight back.
					if (Globals.payDeviceType == AppConstants.PAY_DEVICE_TYPE_CARD_METER) {
						processCard();
					} else {
						goHomePage();
					}
				} else {
					// The first page is loaded without a Referer header
					if (!isFirstLoad) {
						isFirstLoad = true;
					} else {
						extraHeaders.put("Referer", "https://yaoyao.cebbank.com");
					}
					
				}
				// Runs for every URL, the callback URL included, and returning true stops the
				// WebView's own handling, so doSchemeJump alone decides what loads.
				doSchemeJump(url, extraHeaders);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling refuses the page whose certificate failed, so it does not load.
				handler.cancel();
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history first; only when there is none does it leave
		// the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void processCard() {
		final Dialog dialog = LoadingDialog.createLoadingDialog(this);
		GetNotWriteCardRequestBody notWriteCardRequestBody = new GetNotWriteCardRequestBody();
		notWriteCardRequestBody
				.setDeviceInformationId(deviceInfo.deviceInformationId);
		notWriteCardRequestBody.setUserId(deviceInfo.userId);
		WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {

			@Override
			public void onResponse(Object response) throws JSONException {
				if (response != null) {
					Gson gson = new Gson();
					ResponseObject responseObject = (ResponseObject) response;
					NotWriteCardResponseBody responseBody = gson.fromJson(
							String.valueOf(responseObject.body),
							NotWriteCardResponseBody.class);
					ResponseHeader responseHeader = responseObject.header;
					if (responseHeader != null) {
						// A resCode of "1" with a transfer record means a card write is pending:
						// the money, order id and transfer id go to WriteCardActivity. Any other
						// outcome shows a toast and returns home.
						if (responseHeader.resCode.equals("1")) {
							if (responseBody.transfer != null) {
								if (dialog != null) {
									dialog.dismiss();
								}
								NotWriteCardResponseModel model = responseBody.transfer;
								Intent intent = new Intent(CebPayActivity.this,
										WriteCardActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("DeviceInfo", deviceInfo);
								bundle.putString("money",
										String.valueOf(model.getMoney()));
								bundle.putInt("appOrderId",
										model.getAppOrderId());
								bundle.putInt("transferId", model.getId());
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								if (dialog != null) {
									dialog.dismiss();
								}
								ToastUtil.showToast(CebPayActivity.this,
										"系统错误请稍后再试");
								goHomePage();
							}
						} else {
							if (dialog != null) {
								dialog.dismiss();
							}
							ToastUtil.showToast(CebPayActivity.this, "请求错误了"
									+ responseHeader.resMsg);
							goHomePage();
						}
					}
					// dismiss is also called after each branch, so the dialog is closed even when
					// the header is null and no branch ran.
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtil.showToast(CebPayActivity.this, "网络错误了"
						+ error.getMessage());
				goHomePage();
			}
		};
		// The request is asynchronous; the callback runs later with either the parsed response or
		// a Volley error.
		WebServiceIf.getNotWriteCard(this, notWriteCardRequestBody, callback);
	}

	/**
	 * Finishes the three earlier screens in the flow, found by simple class name in the AppManager
	 * map, and then this one. If the map is null, nothing is finished, this screen included.
	 */
	private void goHomePage() {
		HashMap<String, Activity> mActivityMap = AppManager.getInstance()
				.getActivityMap();
		if (mActivityMap != null) {
			Activity machineMeterAcvitity = mActivityMap
					.get(MachineMeterActivity.class.getSimpleName());
			if (machineMeterAcvitity != null) {
				// Removing the entry before finishing keeps the map from holding a finished
				// activity.
				AppManager.getInstance().removeActivity(machineMeterAcvitity);
				machineMeterAcvitity.finish();
			}
			Activity cardMeterRechargeActivity = mActivityMap
					.get(CardMeterRechargeActivity.class.getSimpleName());
			if (cardMeterRechargeActivity != null) {
				AppManager.getInstance().removeActivity(
						cardMeterRechargeActivity);
				cardMeterRechargeActivity.finish();
			}
			Activity devsListActivity = mActivityMap
					.get(DevsListActivity.class.getSimpleName());
			if (devsListActivity != null) {
				AppManager.getInstance().removeActivity(devsListActivity);
				devsListActivity.finish();
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.removeAllViews();
			// releaseAllWebViewCallback runs after destroy; it clears a static callback field so
			// the destroyed activity is not held through it.
			webView.destroy();
			releaseAllWebViewCallback();
		}
		super.onDestroy();
	}

	public void releaseAllWebViewCallback() {
		try {
			// The class is looked up by name through reflection; where the platform lacks it, the
			// exception is only logged.
			Field field = Class.forName("android.webkit.BrowserFrame")
					.getDeclaredField("sConfigCallback");

			if (field != null) {
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (NoSuchFieldException e) {
			LogUtil.d(TAG, e.getMessage());
		} catch (ClassNotFoundException e) {
			LogUtil.d(TAG, e.getMessage());
		} catch (IllegalAccessException e) {
			LogUtil.d(TAG, e.getMessage());
		}
	}

	/**
	 * Only http and https URLs stay in the WebView; any other scheme goes to openBrowser. If a URL
	 * has no scheme, getScheme returns null, and the exception this causes is caught and printed,
	 * so nothing loads.
	 */
	public void doSchemeJump(String url,Map<String, String> extraHeaders) {
		try {
			LogUtil.d(TAG, url);
			if (!TextUtils.isEmpty(url)) {
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				if (scheme.equals("http") || scheme.equals("https")) {
					LogUtil.d(TAG, "应用内网页" + url);
					loadUrl(url, uri,extraHeaders);
				} else {
					LogUtil.d(TAG, "条用浏览器" + url);
					openBrowser(url);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadUrl(String pageUrl, Uri uri,Map<String, String> extraHeaders) {
		Bundle params = parseExtras(uri);
		if (null != params && params.containsKey("scheme")) {
			String url = params.getString("scheme");
			if (null != url && url.startsWith("alipays")) {
				try {
					open(url); // getQueryParameter has already decoded it
				} catch (Exception e) {
					e.printStackTrace();
					openBrowser(pageUrl);
					finish();
				}
			} else {
				webView.loadUrl(pageUrl, extraHeaders);
			}

		} else {
			webView.loadUrl(pageUrl, extraHeaders);
		}
	}

	/**
	 * 解析 URI 中的参数，封装成 Bundle 对象
	 */
	public static Bundle parseExtras(Uri uri) {
		// Stays null when the URI has no query parameters, so callers must check for null before
		// use.
		Bundle bundle = null;
		Set<String> paramKeys = uri.getQueryParameterNames();
		for (String key : paramKeys) {
			// Returns the decoded first value of the key, so a repeated key keeps only its first
			// value.
			String value = uri.getQueryParameter(key);
			if (null == bundle) {
				bundle = new Bundle();
			}
			bundle.putString(key, value);
		}
		return bundle;
	}

	private void openBrowser(String url) {
		// The "alipay" prefix also covers "alipays", so these URLs never reach the third branch.
		// That branch only matches URLs that contain an alipays platformapi link somewhere after a
		// different prefix.
		if (url.startsWith("alipays:") || url.startsWith("alipay")) {
			try {
				Log.e(TAG, "打开支付宝链接" + url);
				Uri uri = Uri.parse(url);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (Exception e) {
				// An exception here, most likely no app to handle the link, shows a dialog with a
				// button that opens the download page in a browser.
				new AlertDialog.Builder(this)
						.setMessage("未检测到支付宝客户端，请安装后重试。")
						.setPositiveButton("立即安装",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Uri alipayUrl = Uri
												.parse("https://d.alipay.com");
										CebPayActivity.this
												.startActivity(new Intent(
														Intent.ACTION_VIEW,
														alipayUrl));
									}
								}).setNegativeButton("取消", null).show();
			}
		} else if (url.startsWith("weixin://wap/pay?")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} else if (url.contains("alipays://platformapi")) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			startActivity(intent);
		}
	}

	private void open(String url) {
		try {
			// URI_INTENT_SCHEME reads intent: style URIs, including any extras and component
			// written in them.
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Clearing the component means the system chooses the target, and the added BROWSABLE
			// category limits it to activities that accept links from a browser.
			intent.setComponent(null);
			startActivity(intent);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		}
	}
}
