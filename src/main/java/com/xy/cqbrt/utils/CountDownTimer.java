/*
 * Main-thread countdown: start() records an end time on the elapsed-realtime clock and posts one
 * repeating runnable that reports the time left until it reaches zero, then calls onFinish once.
 * start() and cancel() share that single pending tick, so a restart replaces the schedule rather
 * than adding a second one.
 */
package com.xy.cqbrt.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时：每隔countDownInterval回调onTick，到时回调onFinish；可在onFinish里再次start
 */
public abstract class CountDownTimer {

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    /**
     * Absolute end time; each tick recomputes the remainder from it, so late ticks don't pile up
     * error.
     */
    private long mStopTimeInFuture;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
            } else {
                onTick(millisLeft);
                // Waiting at most the time left makes the last step land on the end: 10000 ms with
                // 3000 ms steps ticks at about 10000, 7000, 4000 and 1000 left, waits 1000, then
                // finishes.
                mHandler.postDelayed(this, Math.min(mCountdownInterval, millisLeft));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized CountDownTimer start() {
        // Clearing the pending tick first keeps a restart, including one made inside onFinish, to
        // a single tick chain.
        mHandler.removeCallbacks(mTick);
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.post(mTick);
        return this;
    }

    public synchronized void cancel() {
        mHandler.removeCallbacks(mTick);
    }
}
