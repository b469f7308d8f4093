/*
 * Shows the user's avatar and nickname fetched from the web service, and opens other screens from
 * five clickable rows. onCreateView wires the rows and posts REQUEST_GET_USERINFO to the handler,
 * which calls getUserInfo. The response callback stores the parsed UserInfo in mUserInfo and its
 * JSON in userInfoStr, then posts REQUEST_SHOW_USERINFO so showUserInfo fills the views. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, fetches again when an
 * update broadcast reports success.
 */
package com.xy.cqbrt.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.xy.cqbrt.R;
import com.xy.cqbrt.activity.DevsListActivity;
import com.xy.cqbrt.activity.MessageCenterActivity;
import com.xy.cqbrt.activity.SettingActivity;
import com.xy.cqbrt.activity.UserdetailActivity;
import com.xy.cqbrt.activity.WXOfficalActivity;
import com.xy.cqbrt.model.GetUserInfoResponseObject;
import com.xy.cqbrt.model.RequestBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.model.UserInfo;
import com.xy.cqbrt.network.VolleyRequest;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.BitmapCache;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.RoundImageView;

import org.json.JSONException;

public class UserCenterFragment extends Fragment implements View.OnClickListener {
	private RoundImageView iv_head_img;
	private TextView tv_nick;
	private LinearLayout ll_message;
	private LinearLayout ll_user_profile;
	private LinearLayout ll_user_setting;
	private LinearLayout ll_user_devs;
	private LinearLayout ll_user_wxOffical;

	private static final int REQUEST_GET_USERINFO = 5001;
	private static final int CHANGE_INFO = 103;
	private static final int REQUEST_SHOW_USERINFO = 104;
	/**
	 * Last parsed profile; it stays null until a fetch succeeds, and showUserInfo then has nothing
	 * to show.
	 */
	private UserInfo mUserInfo;
	private static final String TAG = UserCenterFragment.class.getSimpleName();

	/**
	 * JSON of the last response body, handed to the detail screen; it is still empty if the row is
	 * tapped before any fetch succeeds.
	 */
	private String userInfoStr = "";

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_center, null);

		iv_head_img = (RoundImageView) view.findViewById(R.id.ivHeadImg_fragment_profile);
		tv_nick = (TextView) view.findViewById(R.id.tvName_fragment_profile);
		ll_message = (LinearLayout) view.findViewById(R.id.user_message);
		ll_user_profile = (LinearLayout) view.findViewById(R.id.llHead_fragment_profile);
		ll_user_setting = (LinearLayout) view.findViewById(R.id.user_setting);
		ll_user_devs = (LinearLayout) view.findViewById(R.id.user_devs);
		ll_user_wxOffical = (LinearLayout) view.findViewById(R.id.user_wx_offical);

		ll_message.setOnClickListener(this);
		ll_user_profile.setOnClickListener(this);
		ll_user_setting.setOnClickListener(this);
		ll_user_devs.setOnClickListener(this);
		ll_user_wxOffical.setOnClickListener(this);

		// The message is posted rather than called directly, so the fetch starts on the handler's
		// next pass, after this view has been returned.
		handler.sendEmptyMessage(REQUEST_GET_USERINFO);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_message:
			Intent messageIntent = new Intent(getActivity(),MessageCenterActivity.class);
			startActivity(messageIntent);
			break;

		case R.id.llHead_fragment_profile:
			Intent infoIntent = new Intent(getActivity(),UserdetailActivity.class);
			infoIntent.putExtra("info", userInfoStr);
			startActivityForResult(infoIntent, CHANGE_INFO);
			break;

		case R.id.user_setting:
			Intent settingIntent = new Intent(getActivity(),SettingActivity.class);
			startActivity(settingIntent);
			break;

		case R.id.user_devs:
			Intent devIntent = new Intent(getActivity(),DevsListActivity.class);
			devIntent.putExtra("from", "from_usercenter");
			devIntent.putExtra("GoBk", "2");
			startActivity(devIntent);
			break;

		case R.id.user_wx_offical:
			Intent wxIntent = new Intent(getActivity(),WXOfficalActivity.class);
			startActivity(wxIntent);
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.xy.brt.update.userinfo");
		// Maximum priority puts this receiver first when the action is sent as an ordered
		// broadcast.
		mFilter.setPriority(Integer.MAX_VALUE);

		// Registered on the host activity, so onDestroy must unregister it from that same
		// activity.
		getActivity().registerReceiver(updateReceiver, mFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		getActivity().unregisterReceiver(updateReceiver);
	}

	/**
	 * Bound to the looper of the thread that builds the fragment; message codes other than the two
	 * below are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_GET_USERINFO:
				getUserInfo();
				break;

			case REQUEST_SHOW_USERINFO:
				showUserInfo(mUserInfo);
				break;
			}
		}
	};

	// 注册广播，处理接收从更改信息页面消息
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.xy.brt.update.userinfo")) {
				// A broadcast without isUpdateSuccess counts as false and triggers no new fetch.
				boolean isNeedUpdate = intent.getBooleanExtra(
						"isUpdateSuccess", false);

				if (isNeedUpdate) {
					getUserInfo();
				}
			}
		}

	};

	// 更新UI
	private void showUserInfo(UserInfo mUserInfo) {
		// Guards against calls made before mUserInfo has been set.
		if (mUserInfo != null) {
			try {
				// The queue and BitmapCache come from getInstance calls, while a new ImageLoader
				// is built on each call.
				RequestQueue mQueue = VolleyRequest.getInstance(getActivity());
				ImageLoader imageLoader = new ImageLoader(mQueue,
						BitmapCache.getInstance(getActivity()));

				// img_head shows while the image loads and again if the download fails.
				ImageLoader.ImageListener imgListener = ImageLoader.getImageListener(
						iv_head_img, R.drawable.img_head, R.drawable.img_head);

				// 防止崩溃
				if (!TextUtils.isEmpty(mUserInfo.headUrl)) {
					// With an empty headUrl no request is made and the avatar keeps its current
					// image; an empty nickname likewise leaves the old text in place.
					imageLoader.get(mUserInfo.headUrl, imgListener);
				}
				if (!TextUtils.isEmpty(mUserInfo.nickname)) {
					tv_nick.setText(mUserInfo.nickname);
				}
			} catch (Exception e) {

				// Any failure is only printed; the views keep their previous content.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		RequestBody body = new RequestBody();

		WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
			@Override
			public void onResponse(Object response) throws JSONException {
				// A null response is dropped without feedback.
				if (response != null) {
					ResponseObject responseObject = (ResponseObject) response;
					ResponseHeader header = responseObject.header;

					// resCode "1" means success; any other code shows the header's resMsg as a
					// toast.
					if (header.resCode.equals("1")) {

						// Serializing the generic response and parsing it back as
						// GetUserInfoResponseObject turns its body into a typed UserInfo.
						Gson gson = new Gson();
						// 真实数据
						GetUserInfoResponseObject responseObj = gson.fromJson(
								gson.toJson(response),
								GetUserInfoResponseObject.class);
						// The string is taken from the original body, so it matches what mUserInfo
						// was parsed from.
						userInfoStr = gson.toJson(responseObject.body);
						mUserInfo = responseObj.body;
						// Display is queued through the handler instead of updating the views
						// inside the callback.
						handler.sendEmptyMessage(REQUEST_SHOW_USERINFO);

					} else {
						ToastUtil.showToast(getActivity(), header.resMsg);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures are only logged; there is no retry, and the views keep their last
				// values.
				error.printStackTrace();
				LogUtil.d(TAG, "获取用户信息失败");
			}
		};
		WebServiceIf.getUserInfo(getActivity(), body, callback);

	}

}
