/*
 * Fetches images over HTTP through two static overloads: one streams the response body into a file
 * and reports success as a boolean, and the other decodes it into a Bitmap scaled down to the size
 * of an ImageView. Both open a plain HttpURLConnection, catch every exception, print its trace and
 * fall back to false or null. Both close the input stream in a finally block. The Bitmap path
 * reads the same stream twice, first for bounds and then for pixels, so it wraps it in a buffered,
 * marked stream.
 */
package com.xy.cqbrt.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadUtil {

	/**
	 * 从网络下载图片，并保存到指定的文件
	 * @param urlStr 图片的URL地址
	 * @param saveFile 要保存的文件
	 * @return true表示成功，false表示失败
	 */
	public static boolean downloadImgByUrl(String urlStr, File saveFile) {
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
			fos = new FileOutputStream(saveFile);
			// Copies in 512-byte chunks until read returns -1; the last chunk may be shorter, so
			// only len bytes of the buffer are written.
			byte[] buf = new byte[512];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) { }
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) { }
		}
		return false;
	}

	/**
	 * 从网络下载图片
	 * @param urlStr 图片的URL地址
	 * @return Bitmap对象
	 */
	public static Bitmap downloadImgByUrl(String urlStr,ImageView imageview) {
		boolean fosOpen = false;
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = new BufferedInputStream(conn.getInputStream());
			// A mark limit of Integer.MAX_VALUE lets reset rewind after the bounds-only pass, so
			// the buffer may hold the whole image.
			is.mark(Integer.MAX_VALUE);
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is ,null ,options);
			ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageview);
			//计算缩放值
			options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options,imageSize.width,imageSize.height);
			options.inJustDecodeBounds = false;
			is.reset();
			//压缩后生成的bitmap
			Bitmap bitmap = BitmapFactory.decodeStream(is,null,options);
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) { }
			if (fosOpen) {
				try {
					fos.close();
				} catch (IOException e) { }
			}
		}
		return null;
	}


}
