// Stand-in for the Baidu map SDK's MarkerOptions: keeps a marker's position, icon and animation.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

    public enum MarkerAnimateType {
        none, jump
    }

    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private MarkerAnimateType mAnimateType = MarkerAnimateType.none;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType type) {
        mAnimateType = type;
        return this;
    }
}
