/*
 * Horizontal tab bar driven by a ViewPager. setViewPager must be called after the pager has its
 * adapter; it builds one equal-width TextView per page and registers a page listener. That
 * listener keeps currentPosition and currentOffset in step with scrolling and invalidates the
 * view. dispatchDraw uses those two fields to draw a 1dp underline across the full width and a 3dp
 * indicator under the current tab, sliding it toward the next tab during a swipe.
 */
package cn.bratania.sports.plank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bratania.sports.plank.utils.DeviceUtils;

/**
 * 与 ViewPager 联动的标签栏：每页一个标签（adapter 的 getPageTitle），点击切页，当前标签下画指示条。
 */
public class PagerSlidingTabStrip extends LinearLayout {

    /**
     * Read by each tab's click listener, so taps always go to the pager most recently passed to
     * setViewPager.
     */
    private ViewPager pager;
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the swipe from currentPosition toward the next page.
     */
    private float currentOffset;
    /**
     * ARGB colors: an opaque grey indicator and a nearly transparent black underline.
     */
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private final Paint paint = new Paint();

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Clearing the old tabs lets setViewPager be called again to rebuild, but each call also
        // adds one more page listener to the pager.
        removeAllViews();
        // The adapter must already be set, because its count and titles are read right away.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy per iteration lets each click listener keep its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Starting from the pager's current item puts the indicator in the right place before any
        // scroll event arrives.
        currentPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // The offset is reset so that dispatchDraw stops interpolating once a page is
                // settled.
                currentOffset = 0;
                invalidate();
            }
        });
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the underline and indicator are painted on top of the tab
        // texts.
        super.dispatchDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - DeviceUtils.dip2px(getContext(), 1), getWidth(), height, paint);
        // Before setViewPager there are no children, so this returns after the underline and draws
        // no indicator.
        if (currentPosition >= getChildCount()) {
            return;
        }
        // 指示条随翻页偏移在当前标签与下一个标签之间滑动
        View tab = getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // The last tab has no next tab, so its indicator never slides.
        if (currentOffset > 0 && currentPosition < getChildCount() - 1) {
            View next = getChildAt(currentPosition + 1);
            // Linear interpolation: a tab whose left edge is 0, a next tab starting at 200 and an
            // offset of 0.25 put the left edge at 50.
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - DeviceUtils.dip2px(getContext(), 3), right, height, paint);
    }
}
