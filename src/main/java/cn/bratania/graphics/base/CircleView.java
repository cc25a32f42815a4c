/*
 * Paints a disc either statically or, through drawCircle, as one frame of a grow-and-shrink pulse.
 * The pulse state lives in extraRadius and growing. Each drawn frame invalidates the pulse area,
 * so the host view redraws and asks for the next frame. Centre and radius also set the touch box
 * via initRange.
 */
package cn.bratania.graphics.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A filled circle. While animating is true, each draw call paints one frame of a pulse instead of the
 * static circle.
 */
public class CircleView extends BaseView {

    private final View view;

    private Point mCenter;

    private final float mRadius;

    private final Paint mPaint;

    private boolean animating = false;

    /**
     * Pixels added to mRadius for the current pulse frame; starts at 1 and is 0 after a pulse
     * ends.
     */
    private int extraRadius = 1;

    /**
     * Largest extraRadius; also sizes the invalidated square so the biggest frame is repainted.
     */
    private final int max = 20;

    private boolean growing = true;

    public CircleView(final View view, final Point center, final float radius, final Paint p) {
        this.view = view;
        mCenter = center;
        mRadius = radius;
        mPaint = p;
        mPaint.setAntiAlias(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        initRange();
    }

    public CircleView(final View view, final int radius, final Paint p) {
        this(view, new Point(0, 0), radius, p);
    }

    /**
     * 设置圆心点坐标
     */
    @Override
    public void setCenter(final Point center) {
        this.mCenter = center;
        initRange();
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

    public void setColor(final int color) {
        mPaint.setColor(color);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Draws one frame in a fixed colour. With mRadius 8 the radius grows to 28, then shrinks back.
     * On the frame where extraRadius reaches 0 nothing is drawn, animating is cleared and the pulse ends.
     */
    public void drawAnim(final Canvas canvas) {
        final Paint pulsePaint = new Paint();
        pulsePaint.setAntiAlias(true);
        pulsePaint.setStyle(Paint.Style.FILL);
        pulsePaint.setColor(0xff8174ff);
        final float radius;
        // The step happens before the radius is read, so the first frame from a fresh start draws
        // at mRadius + 2, and the frame that reaches max draws at mRadius + max.
        if (growing) {
            extraRadius++;
        } else {
            extraRadius--;
        }
        radius = mRadius + extraRadius;
        if (growing) {
            if (extraRadius >= max) {
                growing = false;
            }
        } else {
            if (extraRadius <= 0) {
                growing = true;
                animating = false;

                // Full invalidate so the next pass paints the static disc; extraRadius 0 and
                // growing true let the next pulse start from scratch.
                view.invalidate();
                return;
            }
        }

        canvas.drawCircle(mCenter.x, mCenter.y, radius, pulsePaint);
        // Redraws the square around the centre with half-side mRadius + max, e.g. centre
        // (100,100), radius 8 gives 72 to 128 on both axes; this keeps frames coming.
        view.invalidate((int) (mCenter.x - (mRadius + max)), (int) (mCenter.y - (mRadius + max)), (int) (mCenter.x + max +
                mRadius), (int) (mCenter.y + max + mRadius));
    }

    public void drawCircle(final Canvas canvas) {
        if (!animating) {
            canvas.drawCircle(mCenter.x, mCenter.y, mRadius, mPaint);
        } else {
            drawAnim(canvas);
        }
    }
}
