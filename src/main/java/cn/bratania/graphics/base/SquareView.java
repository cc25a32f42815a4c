/*
 * Draws a filled rectangle centred on a point, either with its top two corners rounded or with all
 * corners square. Width and height are halved around the centre to get the box that both drawing
 * and touch testing use. setWidth and setHeight each recompute only their own axis from the
 * current centre.
 */
package cn.bratania.graphics.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class SquareView extends BaseView {

    private final Paint mPaint;

    private float mWidth, mHeight;

    private boolean mRound = true;

    public SquareView(final View view) {
        // Defaults to a 20 by 10 rectangle at (0,0) in a translucent colour with a rounded top.
        this(view, new Point(0, 0), 20, 10, new Paint());
        setColor(0x22333333);
    }

    public SquareView(final View view, final Point center, final float width, final float height, final Paint p) {
        mCenter = center;
        mWidth = width;
        mHeight = height;
        mPaint = p;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        initRange();
    }

    /**
     * Same layout, but in a solid colour with square corners.
     */
    public SquareView(final View view, final Point center, final float width, final float height) {
        this(view, center, width, height, new Paint());
        setColor(0xff567333);
        mRound = false;//不圆角
    }

    /**
     * 初始化范围,包括左右上下四点
     */
    @Override
    protected void initRange() {
        // E.g. centre (50,100), width 20, height 10 gives left 40, right 60, top 95, bottom 105.
        xl = mCenter.x - mWidth / 2;
        xr = mCenter.x + mWidth / 2;
        yt = mCenter.y - mHeight / 2;
        yd = mCenter.y + mHeight / 2;
    }

    public void setColor(final int color) {
        mPaint.setColor(color);
    }

    public int getColor() {
        return mPaint.getColor();
    }

    public void setHeight(final float height) {
        this.mHeight = height;
        yt = mCenter.y - height / 2;
        yd = mCenter.y + height / 2;
    }

    public void setWidth(final float width) {
        this.mWidth = width;
        xl = mCenter.x - width / 2;
        xr = mCenter.x + width / 2;
    }

    public void drawSqure(final Canvas canvas) {
        final RectF rect = new RectF(xl, yt, xr, yd);
        if (mRound) {
            //上方两个角为半径6的圆角,下方两个角为直角
            final float cornerRadius = 6.0f;
            // Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so
            // the last four zeros keep the bottom corners square.
            final float[] innerR = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0};
            final Path path = new Path();
            path.addRoundRect(rect, innerR, Path.Direction.CW);
            canvas.drawPath(path, mPaint);
        } else {
            canvas.drawRect(rect, mPaint);
        }
    }

    public void setRoundEnable(final boolean isRoundRect) {
        mRound = isRoundRect;
    }

}
