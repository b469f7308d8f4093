/*
 * Builds map markers from route-guide icons. The public a(Context, int[], int[], int[]) clears the
 * overlay and packs each in-range point into a Bundle. a(Context, Bundle) then turns that Bundle
 * into a marker, using a bitmap drawn by the private a(Context, int, int). One shared instance is
 * reached through b(), and each render overwrites the fields b, c_3 and d with the newest inflated
 * view.
 */
package com.baidu.platform.comapi.wnplatform.g;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.bikenavi.model.RouteGuideKind;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.baidu.platform.comapi.walknavi.b_2;
import com.baidu.platform.comapi.walknavi.g.a.c;
import com.xy.cqbrt.R;

public class a extends ItemizedOverlay {
	private View b;
	private ImageView c_3;
	private ImageView d;
	
    private Context e;
    
    
    /**
     * 单例静态内部类
     */
    private static class a_2{
        /**
         * The JVM creates this when b() first reads it, so construction is lazy and happens once
         * even with concurrent callers.
         */
        static final a a = new a();
    }
    
    /**
     * 获取单例对象
     */
    public static a b(){
        return a_2.a;
    }
    
    /**
     * 单例模式构造函数，外部无法实例化
     */
    private a() {
        super(null, b_2.a().B().a());
    }
    
    /**
     * The arrays are parallel and the loop runs over xArray.length, so yArray and seraize must be
     * at least as long. Example: x {116, 117}, y {39, 40}, seraize {0, 99} puts a marker at
     * latitude 39.0, longitude 116.0. The second point is skipped if 99 is not below the number of
     * RouteGuideKind constants.
     */
    public void a(Context context, int[] xArray, int[] yArray, int[] seraize) {
        this.e = context;
        Bundle bundle = new Bundle();
        // Clearing first makes each call replace the previous markers rather than add to them.
        removeAll();
        for (int i = 0; i < xArray.length; i++) {
            bundle.putDouble("x", xArray[i]);
            bundle.putDouble("y", yArray[i]);
            if (seraize[i] < RouteGuideKind.values().length ) {
                // Element 0 of the result becomes the upper image and element 1 the lower image of
                // the bubble.
                int[] iconArray = c.a(RouteGuideKind.values()[seraize[i]]);
                bundle.putInt("upResId", iconArray[0]);
                bundle.putInt("downResId", iconArray[1]);
                a(context, bundle);
            }
        }
    }
    
    public void a(Context context, Bundle b) {
        double locationX = b.getDouble("x");
        double locationY = b.getDouble("y");
        int upResId = b.getInt("upResId");
        int downResId = b.getInt("downResId");

        GeoPoint point = new GeoPoint(locationY, locationX);
        // y is taken as latitude and x as longitude; the int inputs are widened to double without
        // scaling.
        LatLng point1 = new LatLng(locationY, locationX);
        MarkerOptions option = new MarkerOptions();
        BitmapDescriptor mCurrentMarker = null;

        mCurrentMarker = this.a(context, upResId, downResId);
        if (mCurrentMarker != null) {
            option.icon(mCurrentMarker);
            option.position(point1);
            addItem(option);
        }
    }
    
    /**
     * Draws the bubble layout off-screen into a bitmap. The context is cast to Activity to reach
     * its inflater; a failed cast or any other exception here yields null, so no marker is added.
     */
    private BitmapDescriptor a(Context context, int upResId, int downResId) {
        BitmapDescriptor bitmapDescriptor = null;
        try {
            // 初始化图片气泡布局
            b = ((Activity) context).getLayoutInflater()
                    .inflate(2130903051, null);
            // 获取上下图标view对象
            c_3 = (ImageView) b.findViewById(R.dimen.header_footer_left_right_padding);
            c_3.setImageResource(upResId);
            d = (ImageView) b.findViewById(R.dimen.header_footer_top_bottom_padding);
            d.setImageResource(downResId);
            b.setDrawingCacheEnabled(true);
            // 测量视图大小
            int specukWidth = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
            int specukHeight = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
            b.measure(specukWidth, specukHeight);

            // 根据测量大小初始化View的布局
            b.layout(0, 0, b.getMeasuredWidth(), b.getMeasuredHeight());

            // 生成图片进行显示
            b.buildDrawingCache();
            Bitmap bitmap = b.getDrawingCache();
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        } catch (Exception e) {
        }

        return bitmapDescriptor;
    }
    
    
  }
