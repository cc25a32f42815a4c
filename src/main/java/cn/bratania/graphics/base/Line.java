/*
 * Draws a straight segment between two points with its own stroke paint; the endpoints can be
 * replaced at any time and are read only when drawLine runs.
 */
package cn.bratania.graphics.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Line {

    private final Paint mPaint;

    private Point mFrom, mTo;


    public Line(final Point from, final Point to, final int color) {
        mFrom = from;
        mTo = to;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Stroke style with the default width of 0, which Android draws as a one-pixel hairline.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
    }

    public Line(final int color) {
        this(new Point(), new Point(), color);
    }

    public Line(final Point from, final Point to) {
        this(from, to, Color.BLACK);
    }

    public void setFromTo(final Point from, final Point to) {
        mFrom = from;
        mTo = to;
    }

    public void setColor(final int color) {
        mPaint.setColor(color);
    }

    public void drawLine(final Canvas canvas) {
        canvas.drawLine(mFrom.x, mFrom.y, mTo.x, mTo.y, mPaint);
    }
}
