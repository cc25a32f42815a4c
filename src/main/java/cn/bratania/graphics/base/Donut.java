/*
 * Draws a filled disc of a fixed integer radius around a centre, with a box computed from the same
 * centre and radius for touch testing.
 */
package cn.bratania.graphics.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Donut extends BaseView {

    private final int mRadius;

    private final Paint mPaint;

    public Donut(final Point center, final int radius) {
        mCenter = center;
        mRadius = radius;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Starts fully transparent, so drawDonut shows nothing until setColor gives a visible
        // colour.
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        initRange();
    }

    public Donut(final int radius) {
        this(new Point(0, 0), radius);
    }

    public void setColor(final int color) {
        mPaint.setColor(color);
    }

    /**
     * 初始化范围,包括左右上下四点
     */
    @Override
    protected void initRange() {
        xl = mCenter.x - mRadius;
        xr = mCenter.x + mRadius;
        yt = mCenter.y - mRadius;
        yd = mCenter.y + mRadius;
    }

    public void drawDonut(final Canvas canvas) {
        // The paint keeps its default fill style, so the whole disc is painted.
        canvas.drawCircle(mCenter.x, mCenter.y, mRadius, mPaint);
    }

}
