/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * DeviceEventListener: receives device events (here the connection close event).
 */
package com.newland.mtype.event;

import android.os.Handler;

public interface DeviceEventListener<T> {

    void onEvent(T event, Handler handler);

    /** Handler to deliver events on; null: delivered on the thread that raised them. */
    Handler getUIHandler();
}
