// Stand-in for the Baidu location SDK's LocationClient. There is no location service here: the fix
// comes from system properties cqbrt.location.lat, cqbrt.location.lng and cqbrt.location.city
// (defaults 29.56, 106.55, "重庆市"), its result type from cqbrt.location.type (default 161, a network
// fix; 167 is the SDK's server error). After start() it is delivered to the registered listeners on the
// main thread, once, or every scan span (ms) when the option sets one of 1000 or more, until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            if (mOption.scanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mHandler.post(mDeliver);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mDeliver);
    }

    private BDLocation currentLocation() {
        double lat = Double.parseDouble(System.getProperty("cqbrt.location.lat", "29.56"));
        double lng = Double.parseDouble(System.getProperty("cqbrt.location.lng", "106.55"));
        String city = null;
        if (mOption.isNeedAddress) {
            city = System.getProperty("cqbrt.location.city", "重庆市");
        }
        int type = Integer.getInteger("cqbrt.location.type", BDLocation.TypeNetWorkLocation);
        return new BDLocation(type, lat, lng, city, city);
    }
}
