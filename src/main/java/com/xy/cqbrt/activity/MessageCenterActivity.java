/*
 * Shows four message categories as tabs in a ViewPager, with an indicator strip and a "mark all
 * read" action in the title bar. initChannels builds the channel list in tab order, and the
 * adapter pages over that same list. The adapter caches each created MessageListFragment under its
 * channel id. A successful mark-all response sets isAllReaded and calls notifyDataSetChanged,
 * which rebuilds the pages and tells every cached fragment to show itself as read. Leaving through
 * the back icon after that sends a broadcast with isArrive false.
 */
package com.xy.cqbrt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.android.volley.VolleyError;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.fragment.MessageListFragment;
import com.xy.cqbrt.model.MessageChannelInfo;
import com.xy.cqbrt.model.MessageReadedRequestBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.GetBindDevUtil;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;
import com.xy.cqbrt.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Uses FragmentActivity directly rather than BasicActivity because it needs
 * getSupportFragmentManager for the pager adapter.
 */
public class MessageCenterActivity extends FragmentActivity implements OnClickListener{

	private TitleBar mTitleBar;
	private ViewPager mViewPager;
	private ViewPagerIndicator mIndicator;
	private MessageListFragmentAdapter mAdapter;
	
	/**
	 * Each code is used as both id and type of one channel, and its value matches the index of its
	 * title in mDatas.
	 */
	public static final String MESSAGE_TYPE_DEV = "0";			// 设备消息
	public static final String MESSAGE_TYPE_GAS_STOP = "1";		// 停气通知
	public static final String MESSAGE_TYPE_SECURITY = "2";		// 安检通知
	public static final String MESSAGE_TYPE_OTHER = "3";		// 其它
	
	/**
	 * Tab titles in display order; initChannels reads them by position 0 to 3, so entries here
	 * must stay aligned with the type codes.
	 */
	private List<String> mDatas = Arrays.asList("设备消息", "停气通知","安检通知", "其它");
	private ArrayList<MessageChannelInfo> channels = new ArrayList<MessageChannelInfo>();
	/**
	 * Becomes true only after a mark-all request returns resCode "1"; the back icon reads it to
	 * decide whether to broadcast.
	 */
	private boolean isAllReaded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_center);
		
		mTitleBar = (TitleBar)findViewById(R.id.message_center_back);
		mTitleBar.setTitle("消息");
		mTitleBar.setRightText("全部已读");
		mTitleBar.setLeftIconClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a successful mark-all, the activity just finishes and sends nothing.
				if(isAllReaded) {
					Intent intent = new Intent();
					intent.setAction("COM.XY.BRT.PUSHMESSAGE_ARRIVE");
					intent.putExtra("isArrive", false);
					sendBroadcast(intent);
				}
				
				MessageCenterActivity.this.finish();
			}
		});
		mTitleBar.setRightIconClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With isAll true, the type and id arguments are ignored, so empty strings are
				// enough.
				setMessageReaded("", "", true);
			}
		});
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager_messaget_center);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.viewpager_indicator);
		// Must run before the adapter is built, because the adapter keeps this same list and takes
		// its page count from it.
		initChannels();
		mIndicator.setTabItemTitles(mDatas);
		
		mAdapter = new MessageListFragmentAdapter(getSupportFragmentManager(), channels);
		mViewPager.setAdapter(mAdapter);
		// Keeps one neighbouring page on each side alive, so up to three list fragments exist at
		// once.
		mViewPager.setOffscreenPageLimit(1);
		
		// The shared value picks the starting tab and is reset to 0, so a later opening starts on
		// the first tab unless it is set again.
		mIndicator.setViewPager(mViewPager, Globals.toMessageType);
		Globals.toMessageType = 0;
		
		mIndicator.setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				mAdapter.getCurItem(index);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	/**
	 * Appends the four channels in tab order; each call adds four more entries, so it runs once
	 * from onCreate.
	 */
	private void initChannels() {
		MessageChannelInfo devChannel = new MessageChannelInfo();
		devChannel.id = MESSAGE_TYPE_DEV;
		devChannel.name = mDatas.get(0);
		devChannel.type = MESSAGE_TYPE_DEV;
		
		MessageChannelInfo gasStopChannel = new MessageChannelInfo();
		gasStopChannel.id = MESSAGE_TYPE_GAS_STOP;
		gasStopChannel.name = mDatas.get(1);
		gasStopChannel.type = MESSAGE_TYPE_GAS_STOP;
		
		MessageChannelInfo securityChannel = new MessageChannelInfo();
		securityChannel.id = MESSAGE_TYPE_SECURITY;
		securityChannel.name = mDatas.get(2);
		securityChannel.type = MESSAGE_TYPE_SECURITY;
		
		MessageChannelInfo otherChannel = new MessageChannelInfo();
		otherChannel.id = MESSAGE_TYPE_OTHER;
		otherChannel.name = mDatas.get(3);
		otherChannel.type = MESSAGE_TYPE_OTHER;
		
		channels.add(devChannel);
		channels.add(gasStopChannel);
		channels.add(securityChannel);
		channels.add(otherChannel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
	
	class MessageListFragmentAdapter extends FragmentStatePagerAdapter {

		/**
		 * Keyed by channel id and filled only in instantiateItem, so a tab that has never been
		 * shown has no entry.
		 */
		private HashMap<String,MessageListFragment> mFragments = new HashMap<String,MessageListFragment>();
		private ArrayList<MessageChannelInfo> mChannelList;

		public MessageListFragmentAdapter(FragmentManager fm,ArrayList<MessageChannelInfo> channels) {
			super(fm);
			mChannelList = channels;
		}

		/**
		 * The super call comes first so that, with POSITION_NONE, the pager re-creates its pages;
		 * every fragment already cached is then switched to the read state, and channels without a
		 * cached fragment are skipped.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			for(int i = 0; i < mChannelList.size(); i++) {
				MessageListFragment fragment = mFragments.get(mChannelList.get(i).id);
				if(fragment != null) {
					fragment.setAllReaded();
				}
			}
		}
		
		@Override
		public Fragment getItem(int position) {
			// Reuses the cached fragment for this channel if there is one; otherwise returns a
			// new, untyped fragment that instantiateItem types afterwards.
			return mFragments.get(mChannelList.get(position).id) == null ? new MessageListFragment() : mFragments.get(mChannelList.get(position).id);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mChannelList.get(position).name;
		}

		@Override
		public int getCount() {
			return mChannelList == null ? 0 : mChannelList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// The super call may return a restored fragment without calling getItem, so typing and
			// caching are done here for both paths; a later instantiation overwrites the map entry
			// for the same id.
			MessageListFragment fragment = (MessageListFragment) super.instantiateItem(
					container, position);
			fragment.setType(mChannelList.get(position).id);
			mFragments.put(mChannelList.get(position).id, fragment);
			
			return fragment;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes notifyDataSetChanged rebuild all live pages
			// instead of keeping them.
			return POSITION_NONE;
		}
		
		public MessageListFragment getCurItem(int position) {
			return mFragments.get(mChannelList.get(position).id);
		};

	}
	
	private void setMessageReaded(String type, String id, boolean isAll) {
		// The loading dialog is shown before the request and dismissed in both the response and
		// the error callback.
		final Dialog dialog = LoadingDialog.createLoadingDialog(this);
		dialog.show();
		MessageReadedRequestBody body = new MessageReadedRequestBody();
		if(isAll) {
			// "-1" marks all messages, and no message id is sent; otherwise the given type and id
			// select one message.
			body.messageType = "-1"; // 标记全部消息
		}else {
			body.messageType = type;
			body.messageId = id;
		}
		WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {

			@Override
			public void onResponse(Object response) throws JSONException {
				// A null response or a null header shows no toast, but the dialog is still
				// dismissed below.
				if (response != null) {
					@SuppressWarnings("unchecked")
					ResponseObject<Object> result = (ResponseObject<Object>) response;
					ResponseHeader header = result.header;
					if (header != null) {
						// Only resCode "1" counts as success; it flips the flag and refreshes
						// every cached list.
						if ("1".equals(header.resCode)) {
							isAllReaded = true;
							ToastUtil.showToast(MessageCenterActivity.this, "全部标记已读成功");
							if(mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						} else {
							ToastUtil.showToast(MessageCenterActivity.this, "全部标记已读失败");
							LogUtil.i(GetBindDevUtil.class.getSimpleName(),"全部标记已读失败");
						}
					}
				}
				
				dialog.dismiss();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast(MessageCenterActivity.this, "标记已读失败");
				dialog.dismiss();
				error.printStackTrace();
			}
		};
		WebServiceIf.setMessageReaded(MessageCenterActivity.this, body, callback);
	}
}
