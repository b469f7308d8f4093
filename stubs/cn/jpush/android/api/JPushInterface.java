// Stand-in for the JPush SDK's JPushInterface (the push service cannot be had here). It keeps what it
// is given: the tags, and whether push is stopped. init issues a registration id and delivers it to
// the app as the broadcast cn.jpush.android.intent.REGISTRATION (extra cn.jpush.android.REGISTRATION_ID,
// category = the app's package), the way the app's push receiver gets it from the real service.
// The app sets tags with the sequence form and no tag callback receiver, so no result is called back.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class JPushInterface {

    private static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    private static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    private static String sRegistrationId;
    private static Set<String> sTags = new HashSet<String>();
    private static boolean sStopped;

    public static void init(Context context) {
        if (sRegistrationId == null) {
            sRegistrationId = Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
        }
        if (sStopped) {
            return;
        }
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, sRegistrationId);
        context.sendBroadcast(intent);
    }

    public static Set<String> filterValidTags(Set<String> tags) {
        return tags;
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        sTags = new HashSet<String>(tags);
    }

    public static void cleanTags(Context context, int sequence) {
        sTags = new HashSet<String>();
    }

    public static void stopPush(Context context) {
        sStopped = true;
    }

    public static void resumePush(Context context) {
        sStopped = false;
    }
}
