/*
 * Draws a point marker as two discs on one centre: a coloured one of radius 8 under a white one of
 * radius 5. setCenter keeps both discs on that centre. The radius given to the constructor sizes
 * only the touch box, which initRange widens further by a margin taken from the view's context.
 */
package cn.bratania.graphics.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import cn.bratania.sports.plank.utils.DeviceUtils;

public class PointView extends BaseView {

    private final View view;

    private final CircleView bigCircleView, smallCircleView;

    private final Paint bigPaint, smallPaint;

    private final int mRadius;

    public PointView(final View view, final Point center, final int radius) {
        this.view = view;
        mCenter = center;
        mRadius = radius;
        bigPaint = new Paint();
        bigPaint.setStyle(Paint.Style.FILL);
        bigPaint.setColor(0xff67b8de);
        bigPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Both circles get the same Point object as this view, so they start on the same centre.
        bigCircleView = new CircleView(view, center, 8, bigPaint);
        smallPaint = new Paint();
        smallPaint.setStyle(Paint.Style.FILL);
        smallPaint.setColor(Color.WHITE);
        smallPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        smallCircleView = new CircleView(view, center, 5, smallPaint);
        initRange();
    }

    public PointView(final View view, final int radius) {
        this(view, new Point(0, 0), radius);
    }

    /**
     * 设置圆心位置
     */
    @Override
    public void setCenter(final Point center) {
        // mCenter must be assigned before initRange, which reads it; the circles then move so that
        // drawing and hit testing agree.
        mCenter = center;
        initRange();
        bigCircleView.setCenter(center);
        smallCircleView.setCenter(center);
    }

    public Point getCenter() {
        return mCenter;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return super.onTouchEvent(event);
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
        // TOU_ADD is recomputed on every centre change from DeviceUtils.dip2px with 20, so the
        // view must have a context.
        TOU_ADD = DeviceUtils.dip2px(view.getContext(), 20);
    }

    public void setColor(final int color) {
        bigPaint.setColor(color);
    }

    public void drawCircle(final Canvas canvas) {
        bigCircleView.drawCircle(canvas);
        smallCircleView.drawCircle(canvas);
    }


}
