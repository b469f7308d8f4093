/*
 * Shows a toast with the download ID when a DownloadManager download completes. A different toast
 * appears when the user taps the download notification.
 */
package com.xy.cqbrt.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xy.cqbrt.utils.ToastUtil;

public class ReceiverDownload extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {//action是下载完成
            // If the extra is missing, the ID falls back to -1, and that value is shown in the
            // toast as is.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            ToastUtil.showToast(context, "编号：" + id + "的下载任务已经完成！");
        } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            ToastUtil.showToast(context, "别瞎点！！！");
        }
    }
}
