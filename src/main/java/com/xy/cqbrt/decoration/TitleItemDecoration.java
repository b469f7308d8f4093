/*
 * Groups the gas record list by month. getItemOffsets opens a strip of mTitleHeight pixels above
 * each row that starts a new month, and onDraw paints a gray band with the month text into that
 * strip. Both rely on isFirstOfGroup, which compares a position's formatted month with that of the
 * previous position. As a result, records of one month appear under a single title only when they
 * sit next to each other in the list.
 */
package com.xy.cqbrt.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xy.cqbrt.model.GasRecordInfo;
import com.xy.cqbrt.utils.DateUtil;

import java.util.List;

/**
 * Draws a month title ("yyyy年MM月" of insertTime) above the first record of each month. The list
 * is read live (the screen fills it later) and its indices are the adapter positions.
 */
public class TitleItemDecoration extends RecyclerView.ItemDecoration {
    private List<GasRecordInfo> mDatas;
    private int mTitleHeight;
    private Paint mBgPaint = new Paint();
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect mBounds = new Rect();

    public TitleItemDecoration(Context context, List<GasRecordInfo> datas, int titleHeight) {
        mDatas = datas;
        mTitleHeight = titleHeight;
        mBgPaint.setColor(Color.parseColor("#EEEEEE"));
        mTextPaint.setColor(Color.parseColor("#757575"));
        // The size is 16sp: scaledDensity follows the user's font scale as well as the screen
        // density.
        mTextPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION (-1), which a view being removed can report, fails isFirstOfGroup's range
        // check, so such a view gets no top space.
        int position = parent.getChildAdapterPosition(view);
        if (isFirstOfGroup(position)) {
            outRect.set(0, mTitleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (isFirstOfGroup(position)) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The band ends at the row's top edge minus its top margin, so it fills exactly
                // the offset that getItemOffsets reserved above the row.
                int bottom = child.getTop() - lp.topMargin;
                c.drawRect(left, bottom - mTitleHeight, right, bottom, mBgPaint);
                String title = getTitle(position);
                mTextPaint.getTextBounds(title, 0, title.length(), mBounds);
                // Text starts 30 px in from the left padding, and its baseline centers the text
                // bounds vertically: with a 60 px band and 20 px text height, the baseline sits 20
                // px above the row.
                c.drawText(title, left + 30, bottom - (mTitleHeight - mBounds.height()) / 2f, mTextPaint);
            }
        }
    }

    private boolean isFirstOfGroup(int position) {
        // Out-of-range positions, including NO_POSITION and rows the live list no longer holds,
        // never get a title.
        if (position < 0 || position >= mDatas.size()) {
            return false;
        }
        // Example: March, March, April at positions 0 to 2 puts titles at 0 (the first row) and at
        // 2 (the month changes), but not at 1.
        return position == 0 || !getTitle(position).equals(getTitle(position - 1));
    }

    private String getTitle(int position) {
        return DateUtil.formatTime(mDatas.get(position).insertTime, "yyyy年MM月");
    }
}
