/*
 * Shows one user's location on a Baidu map and offers navigation to it. The target latitude and
 * longitude arrive as intent extras and are marked on the map during creation, while a
 * LocationClient started in onStart keeps storing the device's own position in latCurrent and
 * lonCurrent. The title bar's right "导航" button reads both pairs when the user picks a navigation
 * app. The activity forwards resume, pause and destroy to the MapView and stops the location
 * client on destroy.
 */
package com.xy.cqbrt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.xy.cqbrt.AppManager;
import com.xy.cqbrt.R;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.OpenNaviAPP;
import com.xy.cqbrt.view.TitleBar;

public class SelfDeviceLocationActivity extends BasicActivity {

    private final static String TAG = SelfDeviceLocationActivity.class.getSimpleName();  // 日志TAG

    /**
     * Indices of the two entries in the navigation chooser's items array, compared with the which
     * argument of its click listener.
     */
    private static final int TO_BAIDU_MAP = 0;
    private static final int TO_GAODE_MAP = 1;

    private TitleBar mTitleBar; // 标题栏
    private MapView mMapView = null; // 地图
    private BaiduMap mBaiduMap = null;

    private LocationClient mLocationClient;

    /**
     * Device's own position, written by mListener; both stay 0.0 until the first usable fix
     * arrives and are passed as they are when navigating.
     */
    private Double lonCurrent = 0.0;
    private Double latCurrent = 0.0; //当前位置经纬度
    private Double lon = 0.0;
    private Double lat = 0.0; // 用气人经纬度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map SDK has to be initialized with the application context before setContentView
        // inflates the layout that contains the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_self_device_location);

        // Missing extras default to 0.0, which would put the marker at latitude 0, longitude 0.
        lon = getIntent().getDoubleExtra("lon",0.0);
        lat = getIntent().getDoubleExtra("lat",0.0);

        mTitleBar = findViewById(R.id.titlebar_self_device);
        mTitleBar.setTitle("位置查询");
        mTitleBar.setRightIconVisibility(true);
        mTitleBar.setRightText("导航");
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] items = {"百度地图", "高德地图"};
                AlertDialog.Builder builder = new AlertDialog.Builder(SelfDeviceLocationActivity.this);
                builder.setItems(items, new DialogInterface.OnClickListener() { // 选择导航应用
                    public void onClick(DialogInterface dialog, int which ) {
                        dialog.dismiss();
                        switch(which){
                            case TO_BAIDU_MAP:
                                // Baidu navigation gets both the start (the current fix) and the
                                // destination, each as a Double's string form such as "29.56".
                                OpenNaviAPP.goToBaiduMap(SelfDeviceLocationActivity.this, latCurrent.toString(), lonCurrent.toString(), lat.toString(), lon.toString());
                                break;
                            case TO_GAODE_MAP:
                                // Gaode navigation gets only the destination, longitude first and
                                // then latitude.
                                OpenNaviAPP.goToGaodeMap(SelfDeviceLocationActivity.this, lon.toString(), lat.toString());
                                break;
                        }
                    }
                });
                builder.create().show();
            }
        });

        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        //开启实时路况图层
        mBaiduMap.setTrafficEnabled(true);

        initMarker(lon, lat); // 初始化地图坐标
    }

    @Override
    public void onStart() {
        super.onStart();
        // 初始化定位模式
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getApplicationContext());
            AppManager.getInstance().initLocation(mLocationClient, 3);
            mLocationClient.registerLocationListener(mListener); //注册监听函数
            mLocationClient.start();
        }
    }

    // 定位Listener
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // Server-error fixes are dropped so a failed lookup does not overwrite the last
                // stored position; a null location is ignored in the same way.
                if (location.getLocType() == BDLocation.TypeServerError) {
                    return;
                }
                LogUtil.d(TAG, location.getAddrStr());
                lonCurrent = location.getLongitude();
                latCurrent = location.getLatitude();
            }
        }
    };

    /**
     * 初始化地图标记
     */
    private void initMarker(double longitude, double latitude) {
        // LatLng takes latitude first, so the method's longitude/latitude parameter order is
        // swapped here.
        LatLng cenpt = new LatLng(latitude, longitude);
        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(cenpt)
                .zoom(19)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        //定义Maker坐标点
        LatLng point = new LatLng(latitude, longitude);
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_location);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        // The cast holds because option was built as MarkerOptions; the jump animation is set
        // before addOverlay reads the options.
        MarkerOptions markerOptions = (MarkerOptions) option;
        markerOptions.animateType(MarkerOptions.MarkerAnimateType.jump);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
    }

    @Override
    protected void onDestroy() {
        // Releases the map and stops location updates before the activity itself is torn down.
        mMapView.onDestroy();
        mLocationClient.unRegisterLocationListener(mListener);
        mLocationClient.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView follows the activity lifecycle through these forwards, so the map resumes
        // and pauses along with the screen.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
}
