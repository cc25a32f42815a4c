/*
 * Draws an arc of a circle given by a centre point and radius, without lines to the centre, using
 * a caller-supplied paint. The constructor and setCenter both go through initRange, which turns
 * centre and radius into the bounding box that drawArc passes to Canvas.drawArc as its oval. The
 * start angle and sweep are set separately and read on each draw.
 */
package cn.bratania.graphics.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ArcView extends BaseView {

    /**
     * Degrees clockwise from the 3 o'clock direction, so -90 starts the arc at 12 o'clock.
     */
    private float startDegree = -90;

    /**
     * Sweep angle passed to drawArc; at its default of 0 nothing is swept.
     */
    private float offSetDegree = 0;

    private Point mCenter;

    private final float mRadius;

    private final Paint mPaint;


    public ArcView(final View view, final Point center, final float radius, final Paint p) {
        mCenter = center;
        mRadius = radius;
        mPaint = p;
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        initRange();
    }

    public ArcView(final View view, final int radius, final Paint p) {
        this(view, new Point(0, 0), radius, p);
    }

    /**
     * 设置圆心点坐标
     */
    @Override
    public void setCenter(final Point center) {
        mCenter = center;
        initRange();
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

    public void setColor(final int color) {
        mPaint.setColor(color);
    }


    public void drawArc(final Canvas canvas) {
        final RectF oval = new RectF(xl, yt, xr, yd);
        canvas.drawArc(oval, startDegree, offSetDegree, false, mPaint);
    }

    public void setOffsetDegree(final float offSetDegree) {
        this.offSetDegree = offSetDegree;
    }

    public void startDegree(final float startDegree) {
        this.startDegree = startDegree;
    }
}
