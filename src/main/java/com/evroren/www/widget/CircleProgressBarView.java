/*
 * Draws a white circular progress indicator: a thin full ring, a thicker arc sweeping progress /
 * max of 360 degrees from the top, and a small solid square in the middle. All geometry uses fixed
 * pixel coordinates near the top-left corner, whatever the view's size.
 */
package com.evroren.www.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * @Description 绘制圆形进度条
 */
public class CircleProgressBarView extends View {

    private Paint paint = new Paint();

    private RectF oval = new RectF();

    private int progress;

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    private int max;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        this.invalidate();
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true); //设置抗锯齿
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE); //描线样式
        // The ring is centred at (34, 34) with radius 30, leaving a 4-pixel margin at the left and
        // top.
        canvas.drawCircle(4+30, 4+30, 30, paint);
        //画进度条
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(7);
        oval.set(4, 4, 64, 64);
        // The sweep starts at -90 degrees, the top, and runs clockwise; progress 25 of max 100
        // gives 90 degrees, a quarter ring.
        canvas.drawArc(oval, -90, (((float) progress / max) * 360), false, paint); //根据进度画圆弧
        //以上为画圆圈
        paint.reset();
        paint.setStrokeWidth(3);
        paint.setTextSize(35);
        paint.setColor(Color.WHITE);
        // A 20-pixel square at the ring's centre, spanning 24 to 44 on both axes.
        canvas.drawRect(24, 24, 44, 44, paint);
    }
}
