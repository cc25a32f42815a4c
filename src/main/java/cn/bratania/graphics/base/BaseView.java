/*
 * Holds the box that each subclass computes in initRange and tests touches against it.
 */
package cn.bratania.graphics.base;

import android.view.MotionEvent;

public abstract class BaseView {

    /**
     * 点击修正值
     */
    protected float TOU_ADD;

    /**
     * 默认圆心点
     */
    protected Point mCenter;

    protected float xl, xr, yt, yd;

    /**
     * 设置圆心位置
     */
    public void setCenter(final Point point) {
        this.mCenter = point;
    }

    /**
     * 初始化范围,包括左右上下四点
     */
    protected abstract void initRange();

    public boolean onTouchEvent(final MotionEvent event) {
        // A touch hits only when strictly inside the box widened by TOU_ADD on every side, e.g. xl
        // 40, xr 60, TOU_ADD 10 accepts x above 30 and below 70.
        return (event.getX() > xl - TOU_ADD && event.getX() < xr + TOU_ADD && event.getY() > yt - TOU_ADD && event.getY() < yd + TOU_ADD);
    }

}
