/*
 * Draws one string placed on a centre point with its own TextPaint. Setters change the text, the
 * position and paint settings, and drawText reads them all on each call. Horizontally, the paint's
 * alignment decides how the x coordinate is used. Vertically, drawText shifts the baseline so the
 * font's full height is centred on the point.
 */
package cn.bratania.graphics.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

public class TextChart {


    private final TextPaint mPaint;

    private Point mCenter;

    private String mText;

    public TextChart(final int color, final int textSizePx) {
        this("", color, textSizePx);
    }

    public TextChart(final String text, final int color, final int textSizePx) {
        this(text, new Point(0, 0), color, textSizePx);
    }

    public TextChart(final String text, final Point center, final int color, final float textSize) {
        mText = text;
        mCenter = center;
        mPaint = new TextPaint();
        mPaint.setAlpha(0x64);
        mPaint.setTextSize(textSize);
        mPaint.setColor(color);
        // Centre alignment makes mCenter.x the middle of the text; after setStyle changes it, x
        // becomes the left or right edge instead.
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
    }

    public void setCenter(final Point center) {
        this.mCenter = center;
    }

    public void setStyle(final Paint.Align align) {
        mPaint.setTextAlign(align);
    }

    public void setText(final String text) {
        this.mText = text;
    }

    public void setTextSize(final float size) {
        mPaint.setTextSize(size);
    }

    public void setTextUnderline(final boolean underline) {
        mPaint.setUnderlineText(underline);
    }

    public void settFakeBoldText(final boolean fakeBold) {
        mPaint.setFakeBoldText(fakeBold);
    }

    public void setTypeface(final Typeface font) {
        mPaint.setTypeface(font);
    }

    public void drawText(final Canvas canvas) {
        final float x = mCenter.x;
        final Paint.FontMetrics fm = mPaint.getFontMetrics();
        // 使文字在垂直方向上以中心点居中
        final float baseLine = (fm.bottom - fm.top) / 2 - fm.bottom;
        final float y = mCenter.y + baseLine;
        canvas.drawText(mText, x, y, mPaint);
    }

    public void setColor(final int color) {
        mPaint.setColor(color);
    }

    public int getColor() {
        return mPaint.getColor();
    }

    public String getText() {
        return mText;
    }
}
