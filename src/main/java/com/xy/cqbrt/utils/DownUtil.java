/*
 * Queues one file download with the system DownloadManager. The constructor stores the context and
 * URL. Download builds a request limited to Wi-Fi and non-roaming networks, shows a notification,
 * and saves the file as "mydown" in the app's external Downloads directory.
 */
package com.xy.cqbrt.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class DownUtil {
    private Context context;
    private String downloadUrl;
    public DownUtil(Context context,String downloadUrl){
        this.context=context;
        this.downloadUrl=downloadUrl;

    }
    public void Download(){

        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        // On mobile data the request waits until Wi-Fi is available.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("更新");                              //下载出现在notification中
        request.setDescription("燃气卫士正在下载");
        request.setAllowedOverRoaming(false);   //漫游网络下拒绝下载

        request.setDestinationInExternalFilesDir(context,
          Environment.DIRECTORY_DOWNLOADS,"mydown"); //这里就是存放最终文件的文件夹
        DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        mDownloadManager.enqueue(request);//把任务加入到DownloadManager
    }
}
