/*
 * Works out how far to downsample an image before decoding. getImageViewSize picks a target width
 * and height for an ImageView, and caculateInSampleSize turns a source size and that target into a
 * BitmapFactory sample rate.
 */
package com.xy.cqbrt.utils;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 按控件大小计算图片的采样率
 */
public class ImageSizeUtil {

    public static class ImageSize {
        /**
         * Package-visible, so callers in this package read the fields directly.
         */
        int width;
        int height;
    }

    /**
     * 控件的显示尺寸：实际尺寸，其次布局参数、最大尺寸，都没有时用屏幕尺寸
     */
    public static ImageSize getImageViewSize(ImageView imageView) {
        ImageSize imageSize = new ImageSize();
        DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        int width = imageView.getWidth();
        // An lp.width of match_parent or wrap_content is negative, so it falls through to the next
        // source.
        if (width <= 0 && lp != null) {
            width = lp.width;
        }
        if (width <= 0) {
            width = imageView.getMaxWidth();
        }
        // An ImageView without a max width reports Integer.MAX_VALUE, which would leave the target
        // unbounded.
        if (width <= 0 || width == Integer.MAX_VALUE) {
            width = metrics.widthPixels;
        }

        int height = imageView.getHeight();
        if (height <= 0 && lp != null) {
            height = lp.height;
        }
        if (height <= 0) {
            height = imageView.getMaxHeight();
        }
        if (height <= 0 || height == Integer.MAX_VALUE) {
            height = metrics.heightPixels;
        }
        imageSize.width = width;
        imageSize.height = height;
        return imageSize;
    }

    public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        // Only shrinks: an image already within the target keeps sample size 1.
        if (width > reqWidth || height > reqHeight) {
            int widthRadio = Math.round(width * 1.0f / reqWidth);
            int heightRadio = Math.round(height * 1.0f / reqHeight);
            // Taking the larger ratio fits both sides: 4000×3000 into 1000×1000 gives ratios 4 and
            // 3, so 4, for a 1000×750 decode; rounding makes 1500 over 1000 give 2.
            inSampleSize = Math.max(widthRadio, heightRadio);
        }
        return inSampleSize;
    }
}
