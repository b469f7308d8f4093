/*
 * Adds pull-to-refresh and load-more to a RecyclerView without header or footer views.
 * onTouchEvent records where a finger goes down while the list is at its top and fires onRefresh
 * if it lifts more than 60 dp lower. onScrollStateChanged fires onLoadMore when scrolling stops
 * with no room left below. mRefreshing and mLoadingMore block repeats, and mRefreshing also blocks
 * load-more; both stay set until the owner calls setReFreshComplete or setloadMoreComplete. While
 * each flag is set, draw overlays a text hint.
 */
package com.xy.cqbrt.refresh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView with pull-down refresh (when enabled) and load-more at the bottom. A pull down at
 * the top past a threshold calls onRefresh; stopping the scroll at the bottom calls onLoadMore.
 * While either runs, a hint is drawn at that edge until the matching complete call.
 */
public class YRecycleview extends RecyclerView {
    private static final int PULL_THRESHOLD_DP = 60;

    private OnRefreshAndLoadMoreListener mListener;
    private boolean mRefreshEnabled = true;
    private boolean mRefreshing = false;
    private boolean mLoadingMore = false;
    /**
     * -1 means no pull is in progress; any real touch y is 0 or more.
     */
    private float mDownY = -1;
    private float mPullThreshold;
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public YRecycleview(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mPullThreshold = PULL_THRESHOLD_DP * density;
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setReFreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    public void setRefreshAndLoadMoreListener(OnRefreshAndLoadMoreListener listener) {
        mListener = listener;
    }

    public void setReFreshComplete() {
        mRefreshing = false;
        invalidate();
    }

    public void setloadMoreComplete() {
        mLoadingMore = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press made while the list cannot scroll further up counts as the start of
                // a pull.
                mDownY = canScrollVertically(-1) ? -1 : e.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Example: at density 2 the threshold is 120 px, so a finger going down at y 50
                // and up at y 200 (a 150 px pull) triggers a refresh.
                if (mRefreshEnabled && !mRefreshing && mDownY >= 0 && e.getY() - mDownY > mPullThreshold) {
                    mRefreshing = true;
                    invalidate();
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                // Cleared after every lift so that the next gesture starts fresh.
                mDownY = -1;
                break;
            default:
                break;
        }
        // Touches are still passed on, so normal scrolling and flinging keep working during a
        // pull.
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A non-empty adapter is required, so an empty list resting at its bottom does not trigger
        // load-more; the flag keeps a later idle event from firing it again.
        if (state == SCROLL_STATE_IDLE && !mLoadingMore && !mRefreshing && !canScrollVertically(1)
                && getAdapter() != null && getAdapter().getItemCount() > 0) {
            mLoadingMore = true;
            invalidate();
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        if (mRefreshing) {
            // The hint baseline sits 1.5 text sizes below the top, centered horizontally; it is
            // drawn after the children so it stays on top of them.
            c.drawText("正在刷新...", getWidth() / 2f, mTextPaint.getTextSize() * 1.5f, mTextPaint);
        }
        if (mLoadingMore) {
            // The hint baseline sits one text size above the bottom edge.
            c.drawText("正在加载...", getWidth() / 2f, getHeight() - mTextPaint.getTextSize(), mTextPaint);
        }
    }

    public interface OnRefreshAndLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }
}
