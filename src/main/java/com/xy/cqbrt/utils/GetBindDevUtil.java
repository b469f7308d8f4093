/*
 * getBindDev always returns a new, empty DeviceBindInfo list, whatever context and userId are
 * passed.
 */
package com.xy.cqbrt.utils;

import android.content.Context;

import com.xy.cqbrt.model.DeviceBindInfo;

import java.util.ArrayList;

public class GetBindDevUtil {

    public static ArrayList<DeviceBindInfo> getBindDev(Context context, String userId) {
        return new ArrayList<DeviceBindInfo>();
    }
}
