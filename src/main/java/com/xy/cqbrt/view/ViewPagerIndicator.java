/*
 * Builds one equal-width TextView per title, turns taps into ViewPager page changes, and follows
 * the pager through its page-change callbacks. Scroll callbacks store the page index and fraction
 * in mPosition and mOffset, and dispatchDraw reads them to place the bar over the children. Page
 * selection recolours the titles. Set the titles before setViewPager, because highlight only
 * colours children that already exist. Every pager callback is also forwarded to the optional
 * PageChangeListener.
 */
package com.xy.cqbrt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Tab strip above a ViewPager: one title per page, a tap selects the page, the selected title is
 * highlighted and a bar under it follows the pager.
 */
public class ViewPagerIndicator extends LinearLayout {
    /**
     * Unselected title colour; the selected colour is also the bar's paint colour.
     */
    private static final int COLOR_NORMAL = Color.parseColor("#757575");
    private static final int COLOR_SELECTED = Color.parseColor("#1E88E5");

    private ViewPager mViewPager;
    private PageChangeListener mListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBarHeight;
    private int mPosition;
    private float mOffset;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mPaint.setColor(COLOR_SELECTED);
        // The bar is 3dp in whole pixels, truncated: density 1.5 gives 4.5, which is stored as 4.
        mBarHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(titles.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(15);
            tv.setTextColor(COLOR_NORMAL);
            // A width of 0 with weight 1 splits the strip evenly among the tabs.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            addView(tv, lp);
        }
    }

    public void setViewPager(ViewPager viewPager, int pos) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Stores the position and offset for dispatchDraw and invalidates, so the bar
                // moves with each scroll step.
                mPosition = position;
                mOffset = positionOffset;
                invalidate();
                if (mListener != null) {
                    mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                highlight(position);
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
        // mPosition and the highlight are set here directly, because the pager may report no
        // change when pos is already its current page.
        mViewPager.setCurrentItem(pos);
        mPosition = pos;
        highlight(pos);
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        mListener = listener;
    }

    private void highlight(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // With no tabs there is no width to split, so no bar is drawn.
        if (getChildCount() == 0) {
            return;
        }
        // With a 900px strip and 3 tabs, tabWidth is 300; position 1 with offset 0.5 puts the bar
        // from 450 to 750 along the bottom mBarHeight pixels.
        float tabWidth = (float) getWidth() / getChildCount();
        float left = (mPosition + mOffset) * tabWidth;
        canvas.drawRect(left, getHeight() - mBarHeight, left + tabWidth, getHeight(), mPaint);
    }

    public interface PageChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }
}
