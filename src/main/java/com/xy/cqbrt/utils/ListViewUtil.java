/*
 * Gives a PullToRefreshListView a centred text view that is shown when the list has no items. The
 * view carries the given message at size 15 in the app's text2 colour. A null list returns at
 * once, and any exception during setup is printed and swallowed, leaving the list without an empty
 * view.
 */
package com.xy.cqbrt.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xy.cqbrt.R;

public class ListViewUtil {
    /** 设置缺省数据提示 **/
    public static void setNoDataRemind(Context mContext, PullToRefreshListView mListView, String showStr) {
        if (mListView == null) {
            return;
        }
        try {
            TextView emptyView = new TextView(mContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            emptyView.setLayoutParams(params);
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setText(showStr);
            emptyView.setTextSize(15);
            emptyView.setTextColor(ContextCompat.getColor(mContext,R.color.text2));
            mListView.setEmptyView(emptyView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
