package com.baidu.platform.comapi.wnplatform.g;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.baidu.platform.comapi.walknavi.b_2;
import com.baidu.platform.comapi.wnplatform.a_2;
import com.xy.cqbrt.R;

/**
 * Shares its layout, singleton and rendering steps with the neighbouring icon overlay, but labels
 * each marker with text instead of two images. The public a(Context, int[], int[], int[]) clears
 * the overlay and feeds every point through a Bundle to the private a(Context, Bundle). That
 * method gets a bitmap from a(Context, int) and adds the marker.
 */
public class b extends ItemizedOverlay {
    private View b_3;
    private TextView c;
    private ImageView d;
    
    private Context e;
    
    
    /**
     * 单例静态内部类
     */
    private static class a{
        static final b a = new b();
    }
    
    /**
     * 获取单例对象
     */
    public static b b(){
        return a.a;
    }
    
    /**
     * 单例模式构造函数，外部无法实例化
     */
    private b() {
        super(null, b_2.a().B().a());
    }
    
    /**
     * No range check is applied to seraize, so every point gets a marker unless rendering fails.
     * yArray and seraize must be at least as long as xArray.
     */
    public void a(Context context, int[] xArray, int[] yArray, int[] seraize) {
        this.e = context;
        Bundle bundle = new Bundle();
        // Clearing first makes each call replace the previous markers.
        removeAll();
        for (int i = 0; i < xArray.length; i++) {
            bundle.putDouble("x", xArray[i]);
            bundle.putDouble("y", yArray[i]);
            bundle.putInt("index", seraize[i]);
            a(context, bundle);
        }
    }

    private void a(Context context, Bundle b) {
        double locationX = b.getDouble("x");
        double locationY = b.getDouble("y");
        int index = b.getInt("index");

        com.baidu.platform.comapi.wnplatform.c.a.a("tag", "addItem:lng:" + locationX + "lat:" + locationY + "index:" + index);

        GeoPoint point = new GeoPoint(locationY, locationX);
        // y is used as latitude and x as longitude, with the ints widened unscaled.
        LatLng point1 = new LatLng(locationY, locationX);
        MarkerOptions option = new MarkerOptions();
        BitmapDescriptor mCurrentMarker = null;

        mCurrentMarker = this.a(context, index);
        // A null descriptor means rendering threw; the point is dropped silently.
        if (mCurrentMarker != null) {
            option.icon(mCurrentMarker);
            option.position(point1);
            addItem(option);
        }
    }

    /**
     * The context must be an Activity, since it is cast for its layout inflater; any failure in
     * this block returns null.
     */
    private BitmapDescriptor a(Context context, int index) {
        BitmapDescriptor bitmapDescriptor = null;

        try {
            // 初始化图片气泡布局
            b_3 = ((Activity) context).getLayoutInflater()
                    .inflate(2130903050, null);
            // 获取文本显示view对象
            c = (TextView) b_3.findViewById(R.dimen.disabled_alpha_material_light);
            d = (ImageView) b_3.findViewById(R.dimen.disabled_alpha_material_dark);
            
            // When a_2.a().c() returns 2 the label is the index, e.g. index 3 shows "3". Any other
            // value shows the fixed character 途 on every marker.
            if (a_2.a().c() == 2) {
                c.setText(index + "");
            } else {
                c.setText("途");
            }
            
            b_3.setDrawingCacheEnabled(true);
            // 测量视图大小
            int specukWidth = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
            int specukHeight = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
            b_3.measure(specukWidth, specukHeight);

            // 根据测量大小初始化View的布局
            b_3.layout(0, 0, b_3.getMeasuredWidth(), b_3.getMeasuredHeight());

            // 生成图片进行显示
            b_3.buildDrawingCache();
            Bitmap bitmap = b_3.getDrawingCache();
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        } catch (Exception e) {
        }

        return bitmapDescriptor;
    }
    
  }
