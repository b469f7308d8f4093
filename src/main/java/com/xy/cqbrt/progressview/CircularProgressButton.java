/*
 * Morphs a button into a circular progress indicator by painting over it. setProgress drives three
 * pieces of state. mMorphing is set while the 300 ms shrink animation runs, mShowProgress once
 * that animation has finished, and mMorph is the 0 to 1 shape fraction that onDraw reads. A value
 * from 1 to 99 starts the morph only once; any other value resets all three, cancels the spinner
 * and restores the idle text captured at construction. The indeterminate flag is read when the
 * morph ends and while drawing, so it takes full effect only if it is set before progress starts.
 */
package com.xy.cqbrt.progressview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that turns into a progress circle. Progress 0 is the idle button with its text; 1-99
 * first shrinks the button to a circle, then shows the progress (or, in indeterminate mode, a
 * spinning arc); any other value (100 done, -1 error) brings the button and its text back.
 */
public class CircularProgressButton extends Button {
    private static final long MORPH_DURATION = 300;

    private CharSequence mIdleText;
    private boolean mIndeterminateProgressMode;
    private int mProgress;
    /**
     * True only while morphToCircle's animator runs; clearing it makes that animator cancel itself
     * on its next frame.
     */
    private boolean mMorphing;
    /**
     * Set when the morph finishes; from then on onDraw draws progress instead of the shrinking
     * outline.
     */
    private boolean mShowProgress;
    /** 0 = full button, 1 = circle. */
    private float mMorph;
    /**
     * Current start angle of the indeterminate arc, from 0 to 360 degrees, updated by
     * mSpinAnimator.
     */
    private float mSpinAngle;
    private ValueAnimator mSpinAnimator;

    private Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once here, because setProgress blanks the text during the morph and restores
        // this value on reset; later setText calls do not update it.
        mIdleText = getText();
        float density = context.getResources().getDisplayMetrics().density;
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(3 * density);
        mStrokePaint.setColor(Color.parseColor("#1E88E5"));
        mFillPaint.setColor(Color.WHITE);
    }

    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        mIndeterminateProgressMode = indeterminateProgressMode;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        // Progress 0 counts as idle, not as the start of progress.
        if (progress > 0 && progress < 100) {
            // Repeated values such as 10, 20 and 30 only redraw; the morph runs once per trip from
            // idle.
            if (!mShowProgress && !mMorphing) {
                morphToCircle(new OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        mShowProgress = true;
                        if (mIndeterminateProgressMode) {
                            startSpin();
                        }
                        invalidate();
                    }
                });
            }
            // In determinate mode, this redraw moves the arc to the new value once the circle is
            // shown.
            invalidate();
        } else {
            // Clearing mMorphing below makes a running morph animator cancel itself on its next
            // update, so its end callback never sets mShowProgress after this reset.
            stopSpin();
            mMorphing = false;
            mShowProgress = false;
            mMorph = 0;
            setText(mIdleText);
            invalidate();
        }
    }

    private void morphToCircle(final OnAnimationEndListener listener) {
        mMorphing = true;
        setText("");
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(MORPH_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A reset in setProgress abandoned this morph, so the animator stops instead of
                // finishing the shape.
                if (!mMorphing) {
                    animation.cancel();
                    return;
                }
                mMorph = (Float) animation.getAnimatedValue();
                invalidate();
                // The final frame delivers exactly 1, so this fires once and hands over to the end
                // listener.
                if (mMorph >= 1f) {
                    mMorphing = false;
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    private void startSpin() {
        mSpinAnimator = ValueAnimator.ofFloat(0f, 360f);
        mSpinAnimator.setDuration(1000);
        mSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mSpinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSpinAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mSpinAnimator.start();
    }

    private void stopSpin() {
        if (mSpinAnimator != null) {
            mSpinAnimator.cancel();
            mSpinAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSpin();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At rest, the plain button draws itself with its background and text.
        if (mMorph == 0f) {
            super.onDraw(canvas);
            return;
        }
        // cover the button and draw a box shrinking from full width to a circle
        float w = getWidth();
        float h = getHeight();
        // Width shrinks linearly from w to h: for a 300x100 button, mMorph 0.5 gives a 200 px box.
        float boxWidth = w - (w - h) * mMorph;
        float inset = mStrokePaint.getStrokeWidth();
        canvas.drawRect(0, 0, w, h, mFillPaint);
        // Inset by the full stroke width so the stroke stays inside the view bounds.
        mRect.set((w - boxWidth) / 2 + inset, inset, (w + boxWidth) / 2 - inset, h - inset);
        // The corner radius grows to h/2, which at mMorph 1 is at least half the inset box's side,
        // so the rounded box becomes a circle.
        float radius = h / 2 * mMorph;
        if (!mShowProgress) {
            canvas.drawRoundRect(mRect, radius, radius, mStrokePaint);
        } else if (mIndeterminateProgressMode) {
            // A 90 degree arc rotated by mSpinAngle, making one full turn per second.
            canvas.drawArc(mRect, mSpinAngle, 90, false, mStrokePaint);
        } else {
            // The arc starts at the top (-90 degrees) and sweeps clockwise: progress 25 sweeps 90
            // degrees.
            canvas.drawArc(mRect, -90, 360f * mProgress / 100, false, mStrokePaint);
        }
    }
}
