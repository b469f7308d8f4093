/*
 * Clips the image to the view's bounds with rounded corners, rebuilding the path on every draw
 * from the current width and height.
 */
package com.xy.cqbrt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image with rounded corners (8dp).
 */
public class RoundRectImageView extends ImageView {
    private Path mPath = new Path();
    private RectF mRect = new RectF();
    private float mRadius;

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 8dp to pixels once, here in the constructor; at density 3 this is 24px per
        // corner.
        mRadius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        mRect.set(0, 0, getWidth(), getHeight());
        // The reset above matters because the Path is reused; without it each draw would add
        // another shape to the clip.
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
