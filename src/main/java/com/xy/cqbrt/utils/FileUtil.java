/*
 * Static helpers for image files: resolving a Uri to a file path, drawing the current window into
 * a bitmap, and writing a bitmap as PNG into a FuelGas folder under the public Pictures directory.
 * The saved file is then registered with the media store. takeScreenShot's result can be passed
 * straight to saveImageToGallery.
 */
package com.xy.cqbrt.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件相关：Uri转路径、截屏、保存到相册
 */
public class FileUtil {

    /**
     * Returns null for a null Uri, for schemes other than file or content, and when a content
     * query gives no row or no data column.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String path = null;
        // A Uri without a scheme is treated as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Asks the provider for the file-path column; a provider that doesn't expose it yields
            // a null path.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                // Closed on every path once a cursor exists.
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 截取当前页面；页面还没有尺寸时为null
     */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Before the first layout the decor view measures 0×0, and createBitmap rejects zero
        // sizes.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080×1920 window needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 保存到相册目录（Pictures/FuelGas）并通知媒体库
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FuelGas");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Millisecond timestamps keep successive screenshots from overwriting each other.
        File file = new File(dir, "screenshot" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            // The scan broadcast asks the media scanner to index the new file so gallery apps can
            // see it.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            // Errors are only printed; the caller gets no sign that saving failed.
            e.printStackTrace();
        }
    }
}
