/*
 * Draws a circular progress ring: a gray full circle, a green arc for progress out of max, and a
 * text label inside. All positions are fixed pixel values, not scaled to the view's measured size.
 */
package com.xy.cqbrt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBarView extends View {

    private Paint paint;
    private RectF oval;
    private int progress; //默认进度

    private int max; //总进度

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Only setProgress redraws; a new max shows at the next draw.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public CircleProgressBarView(Context context,  AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        oval = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true); // 设置画笔为抗锯齿
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); //设置画笔为无锯齿
        paint.setColor(Color.GRAY); // 设置圆环的颜色
        paint.setStrokeWidth(10); // 设置圆环的宽度
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        canvas.drawCircle(100, 100, 55, paint); // 画出圆环
        paint.setColor(Color.GREEN); // 设置圆环的颜色
        // This oval bounds the gray circle (center 100, radius 55), so the arc lies on the ring.
        oval.set(45, 45, 155, 155);
        // The arc starts at the top and sweeps 360·progress/max degrees clockwise; progress 25 of
        // 100 gives 90°.
        canvas.drawArc(oval, -90, 360 * ((float)progress / max), false, paint);

        // Reset clears the stroke style so the label is drawn filled.
        paint.reset();
        paint.setStrokeWidth(3);
        paint.setTextSize(35);
        paint.setColor(Color.BLACK); // 设置字体颜色
        if (progress == max) {
            canvas.drawText("完成", 70, 110, paint);
        } else {
            canvas.drawText(progress + "%", 70, 110, paint); // 画出进度百分比
        }
    }
}
