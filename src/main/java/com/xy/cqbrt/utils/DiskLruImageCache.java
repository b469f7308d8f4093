/*
 * Bitmap cache on disk: each key becomes a file name in the app's cache/bitmap folder, holding the
 * bitmap compressed with the configured format and quality. A file's modification time serves as
 * its last-use time. Reads refresh it, and every write trims the oldest files until the folder
 * fits the size limit. Both public methods are synchronized on the instance, so reads, writes and
 * trimming don't interleave.
 */
package com.xy.cqbrt.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片磁盘缓存：缓存目录下的 bitmap 子目录，一个键一个文件；
 * 超过容量时先删最久未用的文件
 */
public class DiskLruImageCache {

    private final File mDir;
    /**
     * Limit in bytes, compared with the sum of the file lengths.
     */
    private final int mMaxSize;
    private final Bitmap.CompressFormat mFormat;
    private final int mQuality;

    public DiskLruImageCache(Context context, int maxSize, Bitmap.CompressFormat format, int quality) {
        mDir = new File(context.getCacheDir(), "bitmap");
        mMaxSize = maxSize;
        mFormat = format;
        mQuality = quality;
    }

    public synchronized Bitmap getBitmap(String key) {
        File file = new File(mDir, key);
        if (!file.exists()) {
            return null;
        }
        // Touching the file marks it as recently used, so trimming removes it later.
        file.setLastModified(System.currentTimeMillis());
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public synchronized void putBitmap(String key, Bitmap bitmap) {
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(new File(mDir, key));
            bitmap.compress(mFormat, mQuality, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after every write; the new file is newest and goes last, but it is still removed if
        // it alone exceeds the limit.
        trimToSize();
    }

    private void trimToSize() {
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.compare(lhs.lastModified(), rhs.lastModified());
            }
        });
        // Example: with a limit of 100 and files of 40 (oldest), 50 and 30 bytes, the total is
        // 120; deleting the 40-byte file leaves 80 and stops the loop.
        for (int i = 0; i < files.length && size > mMaxSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
