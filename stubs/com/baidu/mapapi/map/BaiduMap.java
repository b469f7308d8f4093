// Stand-in for the Baidu map SDK's BaiduMap: keeps the map type, layer switches, map status and the
// overlays (markers) added to it, in a list. Nothing is rendered.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private boolean mTrafficEnabled;
    private MapStatus mMapStatus;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();

    BaiduMap() {
    }

    public void setMapType(int mapType) {
        mMapType = mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mMapStatus = update.mapStatus;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = new Overlay(options);
        mOverlays.add(overlay);
        return overlay;
    }

    void clear() {
        mOverlays.clear();
    }
}
