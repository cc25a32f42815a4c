/*
 * ViewPager that keeps its background Drawable itself and paints it in onDraw, wider than the view
 * and shifted with the scroll, so the background moves across the screen at a quarter of the page
 * speed.
 */
package cn.bratania.sports.plank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 背景随翻页移动，速度为页面的 1/4（视差效果）。
 */
public class ParallaxViewPager extends ViewPager {

    private Drawable background;

    public ParallaxViewPager(Context context) {
        super(context);
    }

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 背景自己画，不交给 View 固定绘制 */
    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // Not calling super keeps View from drawing this drawable as a fixed background.
        background = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a background or an adapter, only the normal ViewPager drawing happens.
        if (background != null && getAdapter() != null) {
            int width = getWidth();
            int scrollX = getScrollX();
            // The width is chosen so that the last page lines up with the background's right edge:
            // with 3 pages 400 wide, bgWidth is 600; at the last page scrollX is 800 and left is
            // 600, so the right edge is 1200, which equals scrollX plus the width.
            int bgWidth = width + (getAdapter().getCount() - 1) * width / 4;
            // The canvas is already shifted by scrollX, so placing the background at 3/4 of
            // scrollX leaves it scrolled 1/4 as far on screen.
            int left = scrollX - scrollX / 4;
            background.setBounds(left, 0, left + bgWidth, getHeight());
            background.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
