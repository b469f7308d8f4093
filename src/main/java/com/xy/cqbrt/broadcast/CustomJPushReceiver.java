/*
 * Handles JPush broadcasts by branching on the intent action. A registration stores the ID in
 * shared preferences and passes it to PushUtils.subChannelId. A custom message is parsed by Gson
 * into HomeNotifyInfo and saved through NotifyDao. Tapping a notification sets
 * Globals.toMessageType from the extra JSON and opens MessageCenterActivity. Every other action is
 * only logged, and printBundle builds the log text from all the extras.
 */
package com.xy.cqbrt.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.activity.MessageCenterActivity;
import com.xy.cqbrt.db.NotifyDao;
import com.xy.cqbrt.model.HomeNotifyInfo;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.PushUtils;
import com.xy.cqbrt.utils.SharedPreferencesInfo;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomJPushReceiver extends BroadcastReceiver {
    private static final String TAG = CustomJPushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every branch runs inside this try, so any exception is printed and swallowed instead of
        // reaching the system. printBundle runs first and reads bundle.keySet(), so an intent
        // without extras fails at this point and no branch runs.
        try {
            Bundle bundle = intent.getExtras();

            LogUtil.d(TAG, "[CustomJPushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(context, bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                LogUtil.d(TAG, "[CustomJPushReceiver] 接收Registration Id : " + regId);
                SharedPreferencesInfo.saveTagString(context, "j_push_registration_id", regId);
                PushUtils.subChannelId(context, regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                LogUtil.d(TAG, "[CustomJPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                // If the message is malformed JSON, Gson throws. The outer catch swallows it, so
                // nothing is saved.
                NotifyDao.saveNotify(context, new Gson().fromJson(bundle.getString("cn.jpush.android.MESSAGE"), HomeNotifyInfo.class));
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                LogUtil.d(TAG, "[CustomJPushReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                LogUtil.d(TAG, "[CustomJPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                LogUtil.d(TAG, "[CustomJPushReceiver] 用户点击打开了通知");
                // The pushed message's type chooses the message centre's tab; none or malformed: the first.
                try {
                    // A missing or non-numeric messageType key never reaches the catch, because
                    // optInt simply returns 0.
                    Globals.toMessageType = new JSONObject(bundle.getString("cn.jpush.android.EXTRA")).optInt("messageType");
                } catch (Exception e) {
                    Globals.toMessageType = 0;
                }
                // 打开自定义的Activity
                Intent openIntent = new Intent(context, MessageCenterActivity.class);
                // All push extras are copied so the activity receives the same bundle. NEW_TASK is
                // needed because a receiver's context is not an Activity. CLEAR_TOP removes any
                // activities above an existing instance in the task.
                openIntent.putExtras(bundle);
                openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openIntent);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                LogUtil.d(TAG, "[CustomJPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // The value defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                LogUtil.d(TAG, "[CustomJPushReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                LogUtil.d(TAG, "[CustomJPushReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Context ctx, Bundle bundle) {
        // Writes one "\nkey:..., value:..." line per extra, using the getter that matches each
        // key's type. EXTRA is expanded into one line per JSON field, and an empty EXTRA is
        // skipped with an info log.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                // The notification ID and the connection flag are read with getInt and getBoolean,
                // because getString returns null for values that are not strings.
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    LogUtil.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed EXTRA JSON is only logged. Any lines already appended for earlier
                    // fields stay in the result.
                    LogUtil.e( ctx, TAG, "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
