/*
 * Shows a pull-to-refresh list of push messages of one type, fetched through WebServiceIf into
 * messageList, which the adapter holds by reference. onCreate starts the first fetch with the
 * current messageType, and each pull-down refetches with the same type. A successful, non-empty
 * reply replaces the whole list. Tapping an item marks it read locally and, if it was unread, on
 * the server, then opens the detail screen. setAllReaded changes only local state and the view.
 */
package com.xy.cqbrt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xy.cqbrt.R;
import com.xy.cqbrt.activity.MessageDetailActivity;
import com.xy.cqbrt.adapter.MessageListAdapter;
import com.xy.cqbrt.model.MessageListRequestBody;
import com.xy.cqbrt.model.MessageListResponseBody;
import com.xy.cqbrt.model.MessageReadedRequestBody;
import com.xy.cqbrt.model.PushMessageInfo;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.GetBindDevUtil;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

/**
 * 消息列表,消息类型通过setType方法设置
 */
public class MessageListFragment extends Fragment {
    private static final String TAG = MessageListFragment.class.getSimpleName();
    private PullToRefreshListView mListView;
    private MessageListAdapter mAdapter;

    /**
     * Defaults to "0" and is read at each fetch, so setType changes only the requests made after
     * it; to affect the first load it must be called before onCreate.
     */
    public String messageType = "0";
    private View rootView;

    /**
     * The adapter receives this same list instance, so it is only cleared and refilled, never
     * reassigned; a new list here would leave the adapter showing the old one.
     */
    private ArrayList<PushMessageInfo> messageList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView");
        // The inflated view is cached across view recreation so the list keeps its rows. A cached
        // view may still be attached to its previous parent, and adding a view that already has a
        // parent throws, so it is detached first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message_list, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.listview_message_list);
        // Created once and bound to the shared messageList, so later fetches only need
        // notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = new MessageListAdapter(getActivity(), messageList);
        }
        mListView.setAdapter(mAdapter);
        //设置下拉刷新监听
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getMessageList(messageType);
            }
        });
        //设置item监听
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The pull-to-refresh list places its header row at position 0, so the first
                // message arrives as position 1 and maps to index 0.
                final PushMessageInfo info = messageList.get(position - 1);
                // Only a message whose state is not 1 triggers the server call. The local flag is
                // set first so the row redraws as read at once, and the reply never reverts it.
                if (info.messageState != 1) {
                    info.messageState = 1;
                    setMessageReaded(String.valueOf(info.messageType), String.valueOf(info.id),false);
                }

                mAdapter.notifyDataSetChanged();
                Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                intent.putExtra("detail", info.messageContent);
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");
        // Fetching here rather than in onCreateView means a cached view coming back from the back
        // stack does not refetch.
        getMessageList(messageType);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取消息列表
     */
    private void getMessageList(String msgType) {

        MessageListRequestBody requestBody = new MessageListRequestBody();
        requestBody.messageType = msgType;

        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(Object response) throws JSONException {

                if (response != null) {
                    ResponseObject responseObject = (ResponseObject) response;
                    Gson gson = new Gson();
                    // The body arrives as an untyped object; its string form is parsed again with
                    // Gson into the list response.
                    MessageListResponseBody responseBody = gson.fromJson(String.valueOf(responseObject.body),
                            MessageListResponseBody.class);

                    ResponseHeader header = responseObject.header;
                    if (header != null) {
                        if ("1".equals(header.resCode)) {//返回消息成功
                            // A missing or empty list keeps the current rows. With rows already
                            // shown, a toast reports nothing new; with none, the empty-state text
                            // is installed.
                            if (responseBody.appPushMessageList != null&&responseBody.appPushMessageList.size()>0) {
                                messageList.clear();
                                messageList.addAll(responseBody.appPushMessageList);

                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }

                            } else {
                                if(messageList!=null&&messageList.size()>0){
                                    ToastUtil.showToast(getActivity(),"暂无更多消息");
                                }else{
                                    setNoDataRemind();
                                }
                            }
                        } else {
                            LogUtil.i(GetBindDevUtil.class.getSimpleName(), "获取消息失败");
                        }
                    }
                }
                // Reached whether or not the header reports success, so the pull-down indicator
                // stops after every reply.
                if (mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
               // Installs the empty-state text, which the list shows only while it has no rows;
               // earlier rows stay visible.
               setNoDataRemind();
                if (mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }
                error.printStackTrace();
            }
        };

        WebServiceIf.getMessageList(getActivity(), requestBody, callback);
    }
    //设置无数据的提示语句
    private void setNoDataRemind() {
        // Does nothing if called before onCreateView has found the list. Otherwise it builds a
        // centred 15sp text view and registers it as the list's empty view. Exceptions are printed
        // instead of being thrown.
        if (mListView != null) {
            try {
                TextView textView = new TextView(getActivity());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setText("暂无消息");
                textView.setTextSize(15);
                textView.setTextColor(getActivity().getResources().getColor(R.color.text2));
                mListView.setEmptyView(textView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * With isAllRead true, sends type "-1" and no id; otherwise sends one message's type and id.
     * The result is only logged.
     */
    private void setMessageReaded(String messageType, String messageId,boolean isAllRead) {

        MessageReadedRequestBody requestBody = new MessageReadedRequestBody();
        if (isAllRead) {
            requestBody.messageType = "-1";
        } else {
            requestBody.messageType = messageType;
            requestBody.messageId = messageId;
        }


        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(Object response) throws JSONException {

                if (response != null) {
                    ResponseObject responseObject = (ResponseObject) response;

                    ResponseHeader header = responseObject.header;
                    if (header != null) {
                        if ("1".equals(header.resCode)) {//返回结果成功
                            LogUtil.i(GetBindDevUtil.class.getSimpleName(), "标记已读成功");
                        } else {
                            LogUtil.i(GetBindDevUtil.class.getSimpleName(), "标记已读失败");
                        }
                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.i(GetBindDevUtil.class.getSimpleName(), "标记已读失败");
                error.printStackTrace();
            }
        };

        WebServiceIf.setMessageReaded(getActivity(), requestBody, callback);
    }

    /**
     * 设置消息类型
     * @param type
     */
    public void setType(String type){
        // Only stores the type; nothing is fetched until the next onCreate or pull-down.
        this.messageType = type;
    }


    /**设置本级页面全部已读*/
    public void setAllReaded(){
        // Marks every loaded message read locally, with no server call, then redraws the list.
        if(messageList!=null&&messageList.size()>0){
            for(Iterator<PushMessageInfo> it = messageList.iterator(); it.hasNext();){
                PushMessageInfo messageInfo = it.next();
                messageInfo.messageState=1;
            }
        }
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }
}
