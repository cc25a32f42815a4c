/*
 * Shows a tip for a selected point: a marker at the point, a background bitmap whose bottom centre
 * sits on that point, and two text lines drawn over the bitmap. setPosition lays all of these out
 * and setTipText fills the lines. drawBitmap paints them only while show was called more recently
 * than cancel.
 */
package cn.bratania.graphics.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 点击选中后的文本tip
 *
 */
public class TipChart {

    private final TextChart dateChart, textChart;

    private final Paint mPaint;

    private final Bitmap bitmap;

    private final SelectedPointView selectedPointView;

    private float left, top;

    private boolean showing = false;

    private final int textFontSize;

    public TipChart(final View view, final Bitmap bitmap, final int textFontSize) {
        this.bitmap = bitmap;
        mPaint = new Paint();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.textFontSize = textFontSize;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        dateChart = new TextChart(Color.BLACK, textFontSize);
        textChart = new TextChart(Color.BLACK, textFontSize);
        selectedPointView = new SelectedPointView(view, 10);
    }

    public void setPosition(final Point point) {
        left = point.x - bitmap.getWidth() / 2;
        top = point.y - bitmap.getHeight();
        // The lines sit two thirds of a font size below and above the bitmap's vertical middle,
        // using integer division; e.g. point (200,300), bitmap 120 by 80, font 30 gives left 140,
        // top 220, text at y 280 and date at y 240.
        textChart.setCenter(new Point(point.x, point.y - bitmap.getHeight() / 2 + textFontSize / 3 * 2));
        dateChart.setCenter(new Point(point.x, point.y - bitmap.getHeight() / 2 - textFontSize / 3 * 2));
        selectedPointView.setCenter(point);
    }

    /**
     * 设置提示的文本信息
     * @param dateText 日期
     * @param text 提示文本
     */
    public void setTipText(final String dateText, final String text) {
        dateChart.setText(dateText);
        textChart.setText(text);

    }

    public void cancel() {
        showing = false;
    }

    public void show() {
        showing = true;
    }

    public boolean hasShow() {
        return showing;
    }

    public void drawBitmap(final Canvas canvas) {
        if (showing) {
            // Order matters: marker first, then the bitmap over it, then both texts on top.
            selectedPointView.drawCircle(canvas);
            canvas.drawBitmap(bitmap, left, top, mPaint);
            textChart.drawText(canvas);
            dateChart.drawText(canvas);
        }
    }

}
