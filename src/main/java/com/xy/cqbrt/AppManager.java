/*
 * Keeps one open Activity per class name in a process-wide singleton map, so exit can close the
 * whole app at once; it also fills the Baidu location client options.
 */
package com.xy.cqbrt;

import android.app.Activity;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 应用管理：按类名保存打开的页面，退出应用，定位参数设置
 */
public class AppManager {

    private static AppManager instance;
    private HashMap<String, Activity> activityMap = new HashMap<String, Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public HashMap<String, Activity> getActivityMap() {
        return activityMap;
    }

    public void addActivity(Activity activity) {
        // An instance with the same simple class name replaces the earlier entry, which then drops
        // out of exit.
        activityMap.put(activity.getClass().getSimpleName(), activity);
    }

    /**
     * 只移除登记的正是这个实例的那一项
     */
    public void removeActivity(Activity activity) {
        String key = activity.getClass().getSimpleName();
        // Identity check: when a newer instance of the same class already holds the key,
        // destroying the older one leaves the newer entry in place.
        if (activityMap.get(key) == activity) {
            activityMap.remove(key);
        }
    }

    /**
     * 关闭所有页面，退出应用
     */
    public void exit() {
        // Iterates over a copy because finishing may lead to removeActivity changing the map.
        for (Activity activity : new ArrayList<Activity>(activityMap.values())) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityMap.clear();
    }

    /**
     * 定位参数：百度经纬度坐标，需要地址信息，每scanSpanSeconds秒定位一次
     */
    public void initLocation(LocationClient client, int scanSpanSeconds) {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        // Seconds to milliseconds; for example, 5 gives 5000.
        option.setScanSpan(scanSpanSeconds * 1000);
        client.setLocOption(option);
    }
}
