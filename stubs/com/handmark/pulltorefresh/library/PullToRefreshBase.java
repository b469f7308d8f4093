// Stand-in for Android-PullToRefresh's PullToRefreshBase (the library is not served here): a small
// working replacement. A vertical layout that wraps a scrollable view (ListView, ScrollView) with a
// header and a footer indicator. Pulling down at the top (Mode.PULL_FROM_START) or up at the bottom
// (Mode.PULL_FROM_END) past the indicator height starts a refresh and calls the listener; the app ends
// it with onRefreshComplete(). Children written inside its layout tag go into the wrapped view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The pulled distance counts half of the finger's movement. */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private final int mIndicatorHeight;
    private final boolean mLayoutReady;

    /**
     * Unlike the library, this stub does not read the ptrMode layout attribute. The mode starts as
     * PULL_FROM_START and only setMode changes it.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private boolean mPullFromStart;
    private float mInitialY;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mIndicatorHeight = (int) (48 * getResources().getDisplayMetrics().density);

        mHeader = createIndicator(context);
        mFooter = createIndicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The header and footer are zero-height children that setIndicatorHeight resizes and hides
        // with GONE. The library instead hides its loading layouts with padding and scrolls the
        // whole view.
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(mRefreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mLayoutReady = true;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** The wrapper around the refreshable view, where an empty view goes. */
    FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    /** Views inflated inside this view's tag belong to the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!mLayoutReady) {
            super.addView(child, index, params);
        } else if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup");
        }
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * The indicators shrink to zero at once, where the library scrolls the header back with an
     * animation. A call while no refresh is running does nothing.
     */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            setIndicatorHeight(mHeader, 0);
            setIndicatorHeight(mFooter, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    float dy = event.getY() - mInitialY;
                    if (dy > mTouchSlop && mMode.showsStart() && !mRefreshableView.canScrollVertically(-1)) {
                        mBeingDragged = true;
                        mPullFromStart = true;
                    } else if (dy < -mTouchSlop && mMode.showsEnd() && !mRefreshableView.canScrollVertically(1)) {
                        mBeingDragged = true;
                        mPullFromStart = false;
                    }
                }
                break;
            default:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only reached when no child took the touch, e.g. over an empty list.
                mInitialY = event.getY();
                // A touch starting over empty space is claimed whenever either pull direction is
                // enabled, so the MOVE events that follow reach this method.
                return mMode.showsStart() || mMode.showsEnd();
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    onInterceptTouchEvent(event); // starts the pull once it is far enough
                }
                if (mBeingDragged) {
                    setIndicatorHeight(mPullFromStart ? mHeader : mFooter, pulledDistance(event));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && pulledDistance(event) >= mIndicatorHeight) {
                        startRefresh(mPullFromStart);
                    } else {
                        setIndicatorHeight(mHeader, 0);
                        setIndicatorHeight(mFooter, 0);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private int pulledDistance(MotionEvent event) {
        float dy = (event.getY() - mInitialY) / FRICTION;
        return (int) Math.max(0, mPullFromStart ? dy : -dy);
    }

    private void startRefresh(boolean fromStart) {
        mRefreshing = true;
        TextView indicator = fromStart ? mHeader : mFooter;
        setIndicatorHeight(indicator, mIndicatorHeight);
        indicator.setText(fromStart ? "正在刷新..." : "正在加载...");
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void setIndicatorHeight(TextView indicator, int height) {
        if (!mRefreshing) {
            boolean ready = height >= mIndicatorHeight;
            if (indicator == mHeader) {
                indicator.setText(ready ? "松开刷新" : "下拉刷新");
            } else {
                indicator.setText(ready ? "松开加载" : "上拉加载更多");
            }
        }
        indicator.getLayoutParams().height = height;
        indicator.setVisibility(height > 0 ? VISIBLE : GONE);
        indicator.requestLayout();
    }

    private static TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextSize(14);
        indicator.setVisibility(GONE);
        return indicator;
    }
}
