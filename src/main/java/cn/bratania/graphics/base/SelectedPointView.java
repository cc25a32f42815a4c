/*
 * Draws a selection marker of three discs on one centre with radii 10, 8 and 5, coloured, white
 * and coloured again, so the result reads as a ring around a dot. Drawing runs from largest to
 * smallest, so each smaller disc paints over the one before it.
 */
package cn.bratania.graphics.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class SelectedPointView extends BaseView {
    private final CircleView bigCircleView, smallCircleView, normalCircleView;

    private final Paint bigPaint, smallPaint, normalPaint;

    /**
     * Half-size of the touch box; TOU_ADD is not set in this class, so a hit must fall strictly
     * inside that box.
     */
    private final int mRadius;

    /**
     * No centre is set here, so mCenter stays null and the circles sit at (0,0) until setCenter
     * runs; initRange is not called here because it reads mCenter.
     */
    public SelectedPointView(final View view, final int radius) {
        mRadius = radius;
        bigPaint = new Paint();
        bigPaint.setStyle(Paint.Style.FILL);
        bigPaint.setColor(0xffec594b);
        bigPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bigCircleView = new CircleView(view, 10, bigPaint);
        normalPaint = new Paint();
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setColor(Color.WHITE);
        normalPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        normalCircleView = new CircleView(view, 8, normalPaint);
        smallPaint = new Paint();
        smallPaint.setStyle(Paint.Style.FILL);
        smallPaint.setColor(0xffec594b);
        smallPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        smallCircleView = new CircleView(view, 5, smallPaint);

    }

    /**
     * 设置圆心位置
     */
    @Override
    public void setCenter(final Point center) {
        mCenter = center;
        initRange();
        bigCircleView.setCenter(center);
        normalCircleView.setCenter(center);
        smallCircleView.setCenter(center);
    }

    public Point getCenter() {
        return mCenter;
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

    /**
     * Recolours only the outer disc; the white disc and the inner disc keep their paints.
     */
    public void setColor(final int color) {
        bigPaint.setColor(color);
    }

    public void drawCircle(final Canvas canvas) {
        bigCircleView.drawCircle(canvas);
        normalCircleView.drawCircle(canvas);
        smallCircleView.drawCircle(canvas);
    }


}
