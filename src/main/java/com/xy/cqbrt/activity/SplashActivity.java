/*
 * Runs the app's startup sequence: it checks the network, asks for the launch image and version
 * info, requests permissions and fetches the city list, then picks the next screen. Each step is
 * driven by messages to one Handler, whose navigation cases start the guide, login or home screen
 * and finish this activity. The launch-image reply either shows an update dialog or marks the
 * version check done and sends IS_FIRST_IN. From there the saved "activate" flag chooses between
 * the guide page and an automatic login with stored credentials. The mIsCheckVerFinished flag
 * links the version check to that login step.
 */
package com.xy.cqbrt.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.xy.cqbrt.AppManager;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.db.CityDao;
import com.xy.cqbrt.model.CityListResponseBody;
import com.xy.cqbrt.model.LastVerInfo;
import com.xy.cqbrt.model.LaunchImgAndUpdateRequestBody;
import com.xy.cqbrt.model.LaunchImgResponseBody;
import com.xy.cqbrt.model.LoginRequestBody;
import com.xy.cqbrt.model.LoginResponseObject;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.model.UserDeviceInfo;
import com.xy.cqbrt.network.VolleyRequest;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.AppUtil;
import com.xy.cqbrt.utils.BitmapCache;
import com.xy.cqbrt.utils.CrashUtil;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.LoginAndRedisterUtil;
import com.xy.cqbrt.utils.NetworkUtil;
import com.xy.cqbrt.utils.PermissionUtil;
import com.xy.cqbrt.utils.SharedPreferencesInfo;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SplashActivity extends BasicActivity {
	private static final String TAG = SplashActivity.class.getSimpleName();
	private Context context = SplashActivity.this;

	private ImageView iv_splash;//启动界面

	/**
	 * These are requested together when the handler receives GET_AUTH.
	 */
	private static String[] permissions = {Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE,//读写外部存储卡
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_SMS,
			Manifest.permission.ACCESS_COARSE_LOCATION,//网络
			Manifest.permission.ACCESS_FINE_LOCATION,//GPS
			Manifest.permission.CAMERA};//相机

	/**
	 * These are the message codes for mHandler, and each case in handleMessage below matches one
	 * of them.
	 */
	private static final int GO_HOME = 1000;//进入系统
	private static final int GO_GUIDE = 1001;//进入引导页
	private static final int GO_LOGIN = 1002;//进入登录页
	private static final int IS_FIRST_IN = 1003;//判断是否第一次进入
	private static final int GET_AUTH = 1004;//权限设置
	private static final int GET_CITY_LIST = 1005;//获取城市列表

	/**
	 * This delay is used only for the first-launch jump to the guide page, while the jump to home
	 * after login uses a fixed 2000 ms.
	 */
	private static final long SPLASH_DELAY_MILLIS = 3000;//延时进入的时间
	private static final long NOTHAD_DELAY_MILLIS = 500;

	private String UploadUrl = "";
	private String upgradeCode = "";

	private List<UserDeviceInfo> devList = new ArrayList<>();

	/**
	 * It is created during field initialisation, so it already exists when onCreate queues
	 * GET_AUTH.
	 */
	private MyHandler mHandler = new MyHandler(this);

    /**
     * It is set true on every path in this class that sends IS_FIRST_IN, and isNeedLogin starts an
     * automatic login only when it is true.
     */
    private boolean mIsCheckVerFinished = false;//检测版本操作是否完成

	/**
	 * Runs the startup steps on the looper of the thread that created it, and drops any message
	 * once the weak reference to the activity has been cleared.
	 */
	private class MyHandler extends Handler {
		private WeakReference<Activity> weakReference;

		public MyHandler(SplashActivity activity) {
			weakReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final Activity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				// Each navigation case starts the target screen and then finishes the splash, so
				// Back does not return here.
				case GO_HOME:
					Intent homeIntent = new Intent(SplashActivity.this, HomeActivity.class);
					startActivity(homeIntent);
					finish();
					break;
				case GO_GUIDE:
					Intent guideIntent = new Intent(SplashActivity.this, ActivityGuide.class);
					startActivity(guideIntent);
					finish();
					break;
				case IS_FIRST_IN:
					// The default is true, so a fresh install with nothing stored goes to the
					// guide page after the 3 s delay.
					boolean firstIn = SharedPreferencesInfo.getTagBoolean(SplashActivity.this, "activate", true);
					if (firstIn)//第一次登录,跳转引导页
					{
						Message message = new Message();
						message.what = GO_GUIDE;
						mHandler.sendMessageDelayed(message, SPLASH_DELAY_MILLIS);
					}
					else//不是第一次登录
					{
						//判断是否需要重新登录
						isNeedLogin();
					}
					break;
                case GO_LOGIN:
                    Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                    break;
                case GET_AUTH:
                    //检查权限
					PermissionUtil.checkAndRequestPermissions(getApplicationContext(), SplashActivity.this, permissions);
                    // GET_CITY_LIST is queued as soon as the permission call returns, with no wait
                    // for a permission result.
                    mHandler.sendEmptyMessage(GET_CITY_LIST);
                    break;
                case GET_CITY_LIST:
                    getCityList();
                    break;
			}
		}
	}

//判断是否需要重新登录
	private void isNeedLogin()
	{
		// Reads the credentials saved by an earlier login. The login screen opens only when both
		// are empty; otherwise a silent login is tried with whatever is stored.
		String userName = SharedPreferencesInfo.getTagString(SplashActivity.this, "fuelGas_phone_num");
		String password = SharedPreferencesInfo.getTagString(SplashActivity.this, "fuelGas_psw");

		if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(password)) {
			// The default here is false, unlike the IS_FIRST_IN check, so a missing value selects
			// the re-login message.
			boolean isFirst = SharedPreferencesInfo.getTagBoolean(SplashActivity.this, "activate", false);

			if (isFirst) {//说明不是第一次运行该应用，只是账号和密码都没有值
				ToastUtil.showToast(SplashActivity.this, "请登录");
			} else {
				ToastUtil.showToast(SplashActivity.this, "请重新登录");
			}

            mHandler.sendEmptyMessage(GO_LOGIN);
        } else//跳转登录逻辑
		{
            // When this is reached through IS_FIRST_IN the flag is already true; if it were false,
            // nothing would be sent and no navigation would follow.
            if(mIsCheckVerFinished)
            {
                String theCompanyID = SharedPreferencesInfo.getTagString(SplashActivity.this, "theCompanyID");

                LogUtil.e(SplashActivity.this, " theCompanyID：", theCompanyID);
                login(userName, password, theCompanyID);
            }
		}
	}

	/**
	 * Sends the saved phone number, password, company id and the app's version name to the login
	 * service. Every outcome ends in navigation: success stores the login data and opens home,
	 * while a non-success code or an error shows a message and opens the login screen.
	 */
	private void login(final String username, final String psw, String theCompanyID) {
		LoginRequestBody loginRequestBody = new LoginRequestBody();
		loginRequestBody.phoneNum = username;
		loginRequestBody.password = psw;
		loginRequestBody.theCompanyID = theCompanyID;
		loginRequestBody.version = AppUtil.getVersionName(SplashActivity.this);

		WebServiceIf.IResponseCallback loginCallbackIf = new WebServiceIf.IResponseCallback() {
			@Override
			public void onResponse(Object response) {
				// resCode "1" counts as success here, and in each other request in this class.
				ResponseObject responseObject = (ResponseObject) response;
				ResponseHeader responseHeader = responseObject.header;
				if ("1".equals(responseHeader.resCode)) {
					Gson gson = new Gson();
					// Serialises the generic reply back to JSON and parses it again as
					// LoginResponseObject to get the login-specific fields.
					LoginResponseObject responseObj = gson.fromJson(gson.toJson(response), LoginResponseObject.class);

                    //保存登录信息
                    LoginAndRedisterUtil.saveLoginInfo(SplashActivity.this, username, psw, responseObj);

					// Holds the splash on screen for 2 s before home opens.
					mHandler.sendEmptyMessageDelayed(GO_HOME, 2000);
				}
				 else {
					ToastUtil.showToast(SplashActivity.this, responseHeader.resMsg);
                     mHandler.sendEmptyMessage(GO_LOGIN);

                }

			}

			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				ToastUtil.showToast(SplashActivity.this, R.string.login_fail);

                mHandler.sendEmptyMessage(GO_LOGIN);
            }
		};

		WebServiceIf.login(getApplicationContext(), loginRequestBody, loginCallbackIf);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		//初始化异常处理类
		CrashUtil crashUtil = CrashUtil.getInstance();
		crashUtil.init(getApplicationContext());


		iv_splash = (ImageView) findViewById(R.id.iv_splash);

		// Resets the stored "login" flag on every start, before any login is attempted.
		SharedPreferencesInfo.saveTagBoolean(SplashActivity.this, "login", false);

		//判断网络状态
		if (!NetworkUtil.isNetAvailable(this)) {
			// With no network the activity finishes before any request or handler message, so no
			// navigation follows.
			ToastUtil.showToast(SplashActivity.this, "您已进入没有网络的异次元");
			finish();
			return;
		}


		//获取启动图和版本信息
		getLaunchImg();

        // The launch-image request has already gone out, so permissions and the city list go ahead
        // while its reply is still pending.
        mHandler.sendEmptyMessage(GET_AUTH);
	}

	/**
	 * 获取启动图和更新版本接口
	 */
	private void getLaunchImg() {
		// Sends an empty request. A success reply hands over to the update check, and every other
		// outcome marks the version check done and sends IS_FIRST_IN.
		LaunchImgAndUpdateRequestBody requestBody = new LaunchImgAndUpdateRequestBody();

		WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
			@Override
			public void onResponse(Object response) throws JSONException {
				if (response != null) {
					ResponseObject responseObject = (ResponseObject) response;
					ResponseHeader header = responseObject.header;
					if (header.resCode.equals("1")) {
						//解析内容
						Gson gson = new Gson();
						// The content is parsed from the JSON text held in Globals.splashInterStr,
						// not from responseObject.body.
						LaunchImgResponseBody responseBody = gson.fromJson(Globals.splashInterStr, LaunchImgResponseBody.class);
						if (!TextUtils.isEmpty(responseBody.splash)) {
							SplashActivity.this.setSplash(iv_splash, responseBody.splash);
						}

						if(!TextUtils.isEmpty(responseBody.agreement))
						{
							// The URL is saved only when present, so an empty value leaves any
							// earlier one in place.
							SharedPreferencesInfo.saveTagString(SplashActivity.this, "agreement_url", responseBody.agreement);
						}

                        // From here the update logic either shows a dialog or sends IS_FIRST_IN
                        // itself.
                        showUpdateVerionDialogLogic(SplashActivity.this, responseBody.appUpdate);
					} else {
						mIsCheckVerFinished = true;

                        mHandler.sendEmptyMessage(IS_FIRST_IN);

						LogUtil.e(SplashActivity.this, " getLaunchImg：", "获取启动图失败");
					}
				} else {
					mIsCheckVerFinished = true;

                    mHandler.sendEmptyMessage(IS_FIRST_IN);

					LogUtil.e(SplashActivity.this, " getLaunchImg：", "获取启动图失败");
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				LogUtil.e(SplashActivity.this, " getLaunchImg：", "获取启动图失败");

                mIsCheckVerFinished = true;

                mHandler.sendEmptyMessage(IS_FIRST_IN);
			}
		};

		WebServiceIf.getSplashImg(getApplicationContext(), requestBody, callback);
	}

	/**
	 * Loads the image through the shared Volley queue and bitmap cache. The view shows transparent
	 * while loading and the default splash drawable if loading fails; a null view or an empty URL
	 * leaves it unchanged.
	 */
	private void setSplash(ImageView iv_splash, String imgUrl) {
		if (iv_splash == null || TextUtils.isEmpty(imgUrl)) {
			return;
		}
		RequestQueue mQueue = VolleyRequest.getInstance(this);
		ImageLoader imageLoader = new ImageLoader(mQueue, BitmapCache.getInstance(this));
		ImageLoader.ImageListener imgListener = ImageLoader.getImageListener(iv_splash,
				R.color.transparent, R.drawable.splash_default_img);

		imageLoader.get(imgUrl, imgListener);
	}

    /**
     * 获取城市列表
     */
    private void getCityList()
    {
        // No outcome sends a handler message, so navigation never waits for the city list. A null
        // response is ignored without any log.
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                if(response != null)
                {
                    ResponseObject responseObject = (ResponseObject)response;

                    ResponseHeader header = responseObject.header;

                    if(header.resCode.equals("1"))
                    {
                        Gson gson = new Gson();

                        CityListResponseBody body = gson.fromJson(String.valueOf(responseObject.body), CityListResponseBody.class);
                        if(body.addressList != null && body.addressList.size() > 0)
                        {
                            // Stores the raw body object, while the parse above serves only to
                            // check that there are entries.
                            CityDao.saveCityList(SplashActivity.this, responseObject.body);
                        }
                        else
                        {
                            LogUtil.d(" getCityList：", "暂无城市列表");
                        }
                    }
                    else
                    {
                        LogUtil.d(TAG, header.resMsg);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtil.e(SplashActivity.this, " getCityList: ", "获取城市列表失败");
            }
        };

        WebServiceIf.getCityList(getApplicationContext(), callback);
    }

    /**
     * 判断是否有新版本更新
     * @param context
     * @param lastVerInfo
     */
    public void showUpdateVerionDialogLogic(Context context, final LastVerInfo lastVerInfo) {
        // Compares the installed versionCode with the server's. Example: with installed 5, server
        // 7, no force flag and ignore_version 7, the dialog is skipped and the flow continues;
        // with ignore_version 6 the optional dialog appears. Any exception, a null lastVerInfo
        // included, is treated as no update and continues with IS_FIRST_IN.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            int currentVer = pi.versionCode;
            final int updateCode = lastVerInfo.versionCode;

            if(currentVer < updateCode){
                // Globals records the pending upgrade and its URL whenever a newer version exists,
                // even if the dialog is then skipped.
                Globals.isNeedUpgrade = true;
                Globals.updateUrl = lastVerInfo.updateUrl;
                // A forced update ignores the version the user chose to skip.
                if (lastVerInfo.updateForce) {

                    showUpdateDialog(true, lastVerInfo);
                } else {
                    // ignore_version holds the versionCode saved from the dialog's checkbox.
                    if (updateCode != SharedPreferencesInfo.getTagInt(context, "ignore_version")) {

                        showUpdateDialog(false, lastVerInfo);
                    }
                    else
                    {
                        mIsCheckVerFinished = true;
                        mHandler.sendEmptyMessage(IS_FIRST_IN);
                    }
                }
            }
            else
            {
                mIsCheckVerFinished = true;
                mHandler.sendEmptyMessage(IS_FIRST_IN);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mIsCheckVerFinished = true;
            mHandler.sendEmptyMessage(IS_FIRST_IN);
        }
    }

    private void showUpdateDialog(boolean isForceUpdate, final LastVerInfo verInfo)
    {
        // The dialog cannot be cancelled, so Back cannot dismiss it and the user has to pick a
        // button.
        final CustomDialog dialog = new CustomDialog(SplashActivity.this, R.style.round_corner_dialog, R.layout.dialog_update);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is the screen width minus 80 px, and height is two thirds of that with integer
        // division: a 1080 px screen gives 1000 by 666.
        lp.width = AppUtil.getScreenW(SplashActivity.this) - 80;
        lp.height = lp.width * 2 / 3;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);

        View view = dialog.getCustomView();
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle_dialog_update);
        final TextView tvContent = (TextView) view.findViewById(R.id.tvContent_dialog_update);
        final CheckBox cb = (CheckBox) view.findViewById(R.id.cbRemind_dialog_update);
        final Button btnCancel = (Button) view.findViewById(R.id.btnCancel_dialog_update);
        Button btnOk = (Button) view.findViewById(R.id.btnOk_dialog_update);

        tvTitle.setText("版本更新 " + verInfo.versionName);
        tvContent.setText(Html.fromHtml(verInfo.updateMsg));

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // OK opens the download screen and sends no handler message, so the splash flow
                // does not continue from this dialog.
                Intent intent = new Intent(SplashActivity.this, UpdateSoftActivity.class);
                intent.putExtra("softAddress", verInfo.updateUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                dialog.dismiss();
            }
        });

        if(isForceUpdate)
        {
            // In forced mode the skip checkbox is hidden and the cancel button becomes an exit
            // that finishes this activity without continuing.
            cb.setVisibility(View.GONE);
            btnCancel.setText("退出程序");

            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    SplashActivity.this.finish();
                }
            });
        }else
        {
            cb.setVisibility(View.VISIBLE);
            btnCancel.setText("下次再说");

            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SharedPreferencesInfo.saveTagBoolean(SplashActivity.this, "isVersionNewEst", false);

                    if(cb.isChecked())
                    {
                        // Saving this versionCode makes later checks skip the optional dialog for
                        // exactly this version, while a higher code shows it again.
                        SharedPreferencesInfo.saveTagInt(SplashActivity.this, "ignore_version", verInfo.versionCode);
                    }

                    // This must be set before IS_FIRST_IN is handled, or isNeedLogin would skip
                    // the automatic login.
                    mIsCheckVerFinished = true;

                    dialog.dismiss();

                    mHandler.sendEmptyMessage(IS_FIRST_IN);
                }
            });
        }

        dialog.show();
    }


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super has already finished the activity, and AppManager.exit is called on top of that.
		AppManager.getInstance().exit();
	}
}
