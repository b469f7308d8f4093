/*
 * Asynchronous bitmap loader shared as one instance: loadImage answers from a memory LRU cache
 * when it can. Otherwise it queues a load task and gives the thread pool a runner that pops one
 * task from the queue's front (FIFO) or back (LIFO). The task downloads or decodes the image sized
 * to the ImageView, caches it and posts it to the main thread. Each view's tag holds the path it
 * last asked for, so a result that arrives after the view was reused for another path is dropped.
 */
package com.xy.cqbrt.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地/网络图片加载：线程池按FIFO或LIFO取任务，按控件大小压缩，内存LRU缓存；
 * 控件以tag记下要显示的路径，图片回来时路径不符则不显示
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    /**
     * Created by the first getInstance call; later calls return it and ignore their arguments.
     */
    private static ImageLoader mInstance;

    private final LruCache<String, Bitmap> mLruCache;
    private final ExecutorService mThreadPool;
    private final LinkedList<Runnable> mTaskQueue = new LinkedList<Runnable>();
    private final Type mType;
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(int threadCount, Type type) {
        mType = type;
        mThreadPool = Executors.newFixedThreadPool(threadCount);
        // One eighth of the heap limit in bytes, and sizeOf below reports bytes so the units
        // match; a 256 MB limit gives a 32 MB cache.
        int cacheMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
        mLruCache = new LruCache<String, Bitmap>(cacheMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static ImageLoader getInstance(int threadCount, Type type) {
        if (mInstance == null) {
            synchronized (ImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoader(threadCount, type);
                }
            }
        }
        return mInstance;
    }

    /**
     * Call on the main thread, since this sets the view's tag and image directly.
     */
    public void loadImage(final String path, final ImageView imageView, final boolean isFromNet) {
        // Set before anything else so a slower earlier request for this view can no longer
        // display.
        imageView.setTag(path);
        Bitmap bm = mLruCache.get(path);
        if (bm != null) {
            imageView.setImageBitmap(bm);
            return;
        }
        // The queue is locked because worker threads pop from it while callers push.
        synchronized (mTaskQueue) {
            mTaskQueue.add(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = isFromNet ? ImageDownloadUtil.downloadImgByUrl(path, imageView)
                            : decodeSampledBitmap(path, imageView);
                    // A failed load is neither cached nor shown, and the view keeps its current
                    // image.
                    if (bitmap == null) {
                        return;
                    }
                    mLruCache.put(path, bitmap);
                    showOnUi(path, imageView, bitmap);
                }
            });
        }
        // Each added task is matched by exactly one pop, so the queue is never empty when a runner
        // takes from it; with LIFO the newest request loads first.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable task;
                synchronized (mTaskQueue) {
                    task = mType == Type.FIFO ? mTaskQueue.removeFirst() : mTaskQueue.removeLast();
                }
                task.run();
            }
        });
    }

    /**
     * Two passes: the first reads only the dimensions, and the second decodes at the sample rate
     * that fits the view.
     */
    private Bitmap decodeSampledBitmap(String path, ImageView imageView) {
        ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageView);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, imageSize.width, imageSize.height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private void showOnUi(final String path, final ImageView imageView, final Bitmap bitmap) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the image if the view's tag now names a different path.
                if (path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }
}
