/*
 * Two-level bitmap cache for Volley's ImageLoader, keyed by the MD5 of each URL. Lookups check the
 * in-memory LRU first and fall back to the disk cache, copying disk hits into memory. Writes go to
 * both levels. getInstance lazily creates both static instances, so it must run before getBitmap
 * or putBitmap, which use the static disk cache.
 */
package com.xy.cqbrt.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/** 
* @ClassName: BitmapCache 
* @Description: 图片的缓存 
*/
public class BitmapCache implements ImageCache {

	private LruCache<String, Bitmap>mCache;
	public static BitmapCache mBitmapCache;
	
	/**
	* 构造函数
	* @param context
	 */
	public BitmapCache(Context context){
		/**获取系统分配给每个应用程序的最大内存**/
		ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		int MemoryClass = mActivityManager.getMemoryClass();
		// Integer division happens first: a memory class of 64 gives 8 MB, but 12 gives 1 MB and
		// anything below 8 gives 0.
		int maxSize = MemoryClass/8 * 1024 * 1024;
		
		mCache = new LruCache<String, Bitmap>(maxSize){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measures each entry in bytes, so the LRU limit above is a byte budget rather
				// than an entry count.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}
	
	@Override
	public Bitmap getBitmap(String url) {
		url = Md5Util.MD5(url);
		Bitmap bm = mCache.get(url);
		if(bm==null){
			bm = mDiskLruImageCache.getBitmap(url);
			if(bm!=null){
				mCache.put(url, bm);
			}
		}
		return bm;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		url = Md5Util.MD5(url);
		mCache.put(url, bitmap);
		mDiskLruImageCache.putBitmap(url, bitmap);
	}
	
	public static DiskLruImageCache mDiskLruImageCache;

	public static BitmapCache getInstance(Context context){
		if(mBitmapCache==null){
			mBitmapCache = new BitmapCache(context);
		}
		if(mDiskLruImageCache==null){
			mDiskLruImageCache = new DiskLruImageCache(context, 32 * 1024 * 1024, Bitmap.CompressFormat.JPEG, 70);
		}
		return mBitmapCache;
	}
}
