/*
 * Draws a circular timer: a base ring, a translucent inner disc, a progress arc with a dot at its
 * start and at its moving end, the time in the centre, a hint line below it, and a record label
 * and record time above it. All geometry and the drawable pieces are built once, in onPreDraw,
 * from the measured size. Until then onDraw draws nothing. Apart from setCurrentText, initText,
 * setUpColors and setInWitchTimer, the setters need that first pass to have run, since they use
 * the pieces it creates. Callers then move the arc with setCurrentChange, show or hide it with
 * showPaint and resetPaint, and cycle colours with switchColor.
 */
package cn.bratania.graphics.timer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.bratania.graphics.base.ArcView;
import cn.bratania.graphics.base.CircleView;
import cn.bratania.graphics.base.Point;
import cn.bratania.graphics.base.TextChart;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.DeviceUtils;

import com.lidroid.xutils.util.LogUtils;

public class CountTimerCanvas extends View implements ViewTreeObserver.OnPreDrawListener {
    /**
     * Mode values for setInWitchTimer; they pick which hint setBeginTextVisibility shows.
     */
    public static final int COUNT_TIMER = 1;
    public static final int COUNT_DOWN_TIMER = 2;
    //圆的内半径
    private float mMinR = 114;
    //圆的外半径
    private float mMaxR = 117;
    //圆的宽度
    private float mWidth = 7;
    //圆心X坐标
    private int cx = 150;
    //圆心Y坐标
    private int cy = 150;
    //计时显示
    private String text = "";
    //第一阶段颜色
    private int defaultDownColor = 0xFFEAEAEA;
    //第二阶段颜色
    private int defaultUpColor = 0xFFF85016;
    //计时文字大小
    private float mCountTimeFontSize = 50;
    //最高纪录文字大小
    private float mRecordTimeFontSize = 14;
    //提示纪录文字大小
    private float mRecordTextFontSize = 14;
    //提示文字大小
    private float mTipTextFontSize = 14;
    //两个文字的距离
    private float mMarginHeight = 0;
    //计时文字颜色
    private int textColor = Color.BLACK;
    //测量完成标志
    private boolean measured = false;
    //最高纪录文字的颜色
    private int recordTimeColor = 0xFF5A5A5A;
    //第一层画笔
    private Paint firstPaint;
    //第二层画笔
    private Paint secondPaint;
    //第一层圆
    private CircleView circleView1;
    //第二层圆
    private ArcView arcView;
    //底部背景
    private CircleView circleBackground;
    //头部点
    private CircleView headCircleView;
    //末尾点
    private CircleView lastCircleView;
    //计时文字
    private TextChart timeTextChart;
    //开始文字
    private TextChart beginTextChart;
    //最高纪录文字
    private TextChart recordTimeTextChart;
    //提示文字
    private TextChart recordTextChart;

    /**
     * Colour sequence stepped through by switchColor; setUpColors also copies its first entry into
     * defaultUpColor.
     */
    private int[] colors;

    /**
     * Holds COUNT_TIMER or COUNT_DOWN_TIMER; any other value, including the default 0, leaves the
     * begin hint empty. It must be set before the first pre-draw for initData's call to
     * setBeginTextVisibility to show a hint.
     */
    private int mInWitchTimer;

    public CountTimerCanvas(Context context) {
        this(context, null);
    }

    public CountTimerCanvas(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountTimerCanvas(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        // Converts the dp defaults to pixels. The stroke width mWidth keeps this value and feeds
        // onPreDraw, while the radii, centre and font sizes are recomputed there from the measured
        // size.
        mCountTimeFontSize = DeviceUtils.dip2px(getContext(), mCountTimeFontSize);
        mMaxR = DeviceUtils.dip2px(getContext(), mMaxR);
        mMinR = DeviceUtils.dip2px(getContext(), mMinR);
        mWidth = DeviceUtils.dip2px(getContext(), mWidth);
        cx = DeviceUtils.dip2px(getContext(), cx);
        cy = DeviceUtils.dip2px(getContext(), cy);
        mTipTextFontSize = DeviceUtils.dip2px(context, mTipTextFontSize);
        recordTimeColor = 0xFF5A5A5A;
        mRecordTextFontSize = DeviceUtils.dip2px(context, mRecordTextFontSize);
        mRecordTimeFontSize = DeviceUtils.dip2px(context, mRecordTimeFontSize);
        // Registers for the pre-draw callback in which the layout is built.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    public void setInWitchTimer(int mInWitchTimer) {
        this.mInWitchTimer = mInWitchTimer;
    }

    public void setBeginTextVisibility(boolean visibility) {
        // The count-up hint asks the user to press the green button to start, and the countdown
        // hint asks them to swipe up or down to set the time; passing false clears the hint.
        switch (mInWitchTimer) {
            case COUNT_TIMER:
                beginTextChart.setText(visibility ? "按绿色按钮开始计时" : "");
                break;
            case COUNT_DOWN_TIMER:
                beginTextChart.setText(visibility ? "上下滑动调整时间" : "");
                break;
            default:
                break;
        }
    }

    public void setChallengeTextVisibility(boolean visibility) {
        recordTextChart.setText(visibility ? "加油！坚持到底！" : "");
    }

    /**
     * A record of -1 means there is none, so both record lines are cleared. Otherwise the label
     * shows the best-record text and the time is formatted by DateUtil.longToTimeMSs.
     */
    public void showRecord(long record) {
        if (record != -1) {
            recordTextChart.setText("最高记录");
            recordTimeTextChart.setText(DateUtil.longToTimeMSs(record));
        } else {
            recordTextChart.setText("");
            recordTimeTextChart.setText("");
        }

    }

    /**
     * Unlike showRecord, -1 leaves both lines as they were; otherwise the label switches to the
     * new-record text.
     */
    public void setRecordText(long record) {
        if (record != -1) {
            recordTextChart.setText("正在创造新纪录");
            recordTimeTextChart.setText(DateUtil.longToTimeMSs(record));
        }
    }

    private final Context context;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Later calls paint over earlier ones, so the ring comes first, then the translucent disc
        // inside it, then the arc and its dots, and the texts last, on top.
        if (measured) {
            circleView1.drawCircle(canvas);
            circleBackground.drawCircle(canvas);
            arcView.drawArc(canvas);
            headCircleView.drawCircle(canvas);
            lastCircleView.drawCircle(canvas);
            timeTextChart.drawText(canvas);
            beginTextChart.drawText(canvas);
            recordTextChart.drawText(canvas);
            recordTimeTextChart.drawText(canvas);
        }
    }

    /**
     * The array is kept by reference for switchColor. A null or empty array keeps the previous
     * defaultUpColor, which showPaint applies to the arc and dots.
     */
    public void setUpColors(int[] colors) {
        this.colors = colors;

        if (colors != null && colors.length > 0) {
            defaultUpColor = colors[0];
        }
    }

    public void setCurrentChange(float degree, String text) {
        // A degree of -1 leaves the arc and end dot where they are and only updates the text.
        // Otherwise the arc offset is set and the end dot moves to that angle on the outer radius.
        if (degree != -1) {
            try {
                arcView.setOffsetDegree(degree);
                lastCircleView.setCenter(getChangedPoint(degree));
            } catch (NullPointerException e) {
                LogUtils.e("*****arcView=null " + (arcView == null) + ",lastCircleView=null " + (lastCircleView == null));
            }
        }
        setCurrentText(text);
    }

    public void setCurrentText(String text) {
        // The text is also stored, so text set before initData becomes the chart's starting text.
        this.text = text;
        if (timeTextChart != null) {
            timeTextChart.setText(text);
        }
    }

    /**
     * Angles run clockwise from the top. Subtracting 90 puts 0 at the top, because screen y grows
     * downward. With cx 300, cy 400 and mMaxR 280, 0 gives (300, 120) and 90 gives (580, 400).
     */
    private Point getChangedPoint(float degree) {
        degree -= 90;
        float x = (float) (cx + mMaxR * Math.cos(Math.toRadians(degree)));
        float y = (float) (cy + mMaxR * Math.sin(Math.toRadians(degree)));
        return new Point(x, y);
    }

    /**
     * Only stores the text and leaves timeTextChart alone, so it can be called before the first
     * pre-draw.
     */
    public void initText(String text) {
        this.text = text;
    }

    /**
     * 初始化组件数据.
     */
    private void initData() {
        // Runs once from onPreDraw, after the radii, centre and font sizes are set. The pieces get
        // these values now, so later changes to the fields do not move what is already built.
        Point center = new Point(cx, cy);
        //第一阶段圆
        firstPaint = new Paint();
        firstPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        firstPaint.setStyle(Paint.Style.STROKE);
        firstPaint.setStrokeWidth(mWidth);
        firstPaint.setColor(defaultDownColor);
        //draw 绘制
        circleView1 = new CircleView(this, center, mMaxR, firstPaint);

        Paint backPaint = new Paint();
        //半透明背景
        int bgColor = 0x99FFFFFF;
        backPaint.setColor(bgColor);

        // The translucent disc fills the inner radius, inside the ring's stroke.
        circleBackground = new CircleView(this, center, mMinR, backPaint);

        //第二阶段进度圆
        secondPaint = new Paint();
        secondPaint.setAntiAlias(true);
        secondPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        secondPaint.setStyle(Paint.Style.STROKE);
        secondPaint.setStrokeWidth(mWidth);
        secondPaint.setColor(defaultUpColor);
        //drawArc 绘制圆弧
        arcView = new ArcView(this, center, mMaxR, secondPaint);

        //头尾部圆点
        Paint pointPaint = new Paint();
        pointPaint.setStyle(Paint.Style.FILL);
        //头部原点
        Point headPoint = getChangedPoint(0);
        headCircleView = new CircleView(this, headPoint, mWidth / 2, pointPaint);

        //尾部原点
        Point lastPoint = getChangedPoint(0);
        lastCircleView = new CircleView(this, lastPoint, mWidth / 2, pointPaint);

        timeTextChart = new TextChart(text, center, textColor, mCountTimeFontSize);
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/helvtc_narrow.ttf");
        timeTextChart.setTypeface(typeFace);

        // The hint sits half a time-font height plus the margin below the centre. The record time
        // sits the same distance above the centre, and the record label a further record-time font
        // height above that.
        Point beginTextCenter = new Point(cx, cy + mCountTimeFontSize / 2 + mMarginHeight);
        beginTextChart = new TextChart("", beginTextCenter, recordTimeColor, mTipTextFontSize);
        setBeginTextVisibility(true);

        Point recordTimeCenter = new Point(cx, cy - mCountTimeFontSize / 2 - mRecordTimeFontSize / 2 - mMarginHeight);
        recordTimeTextChart = new TextChart("", recordTimeCenter, recordTimeColor, mRecordTimeFontSize);

        Point recordTextCenter = new Point(cx, cy - mCountTimeFontSize / 2 - mRecordTimeFontSize - mRecordTextFontSize / 2 - mMarginHeight);
        recordTextChart = new TextChart("", recordTextCenter, recordTimeColor, mRecordTextFontSize);

        // The arc and dots start hidden until showPaint is called.
        resetPaint();
    }

    @Override
    public boolean onPreDraw() {
        // Runs before the first draw only: the listener is removed then, and the flag keeps later
        // size changes from recomputing the layout. Returning true lets the draw go ahead.
        if (!measured) {
            getViewTreeObserver().removeOnPreDrawListener(this);
            int height = getMeasuredHeight();
            int width = getMeasuredWidth();
            cx = width / 2;
            cy = height / 2;
            // The outer radius is half the shorter side less one stroke width, and the inner
            // radius is one stroke width smaller still. Example: a 600x800 view with mWidth 20
            // gives cx 300, cy 400, mMaxR 280 and mMinR 260.
            if (height < width) {
                mMaxR = height / 2 - mWidth;
                mMinR = mMaxR - mWidth;
            } else {
                mMaxR = width / 2 - mWidth;
                mMinR = mMaxR - mWidth;
            }
            // Font sizes scale with the radius. With mMaxR 280 the time font is 140, the hint and
            // record time about 46.7, the margin about 23.3 and the record label 28.
            mCountTimeFontSize = mMaxR / 2f;
            mTipTextFontSize = mCountTimeFontSize / 3;
            mMarginHeight = mTipTextFontSize / 2;
            mRecordTimeFontSize = mTipTextFontSize;
            mRecordTextFontSize = mCountTimeFontSize / 5;
            initData();
            measured = true;
            invalidate();
        }
        return true;
    }

    /**
     * Hides the arc and dots by making them transparent, while the base ring keeps its colour.
     */
    public void resetPaint() {
        lastCircleView.setColor(Color.TRANSPARENT);
        headCircleView.setColor(Color.TRANSPARENT);
        arcView.setColor(Color.TRANSPARENT);
        circleView1.setColor(defaultDownColor);
    }

    /**
     * Shows the arc and dots in defaultUpColor and restarts the switchColor cycle at the first
     * colour.
     */
    public void showPaint() {
        arcView.setColor(defaultUpColor);
        lastCircleView.setColor(defaultUpColor);
        headCircleView.setColor(defaultUpColor);
        circleView1.setColor(defaultDownColor);

        curColorId = 0;
        colorStep = 1;
    }

    /**
     * Index into colors for the ring's next colour and the direction the index moves; showPaint
     * resets both.
     */
    int curColorId = 0;
    int colorStep = 1;

    /**
     * Gives the ring the current colour and the arc the next one, bouncing at both ends of the
     * array. With three colours, starting after showPaint, the calls give ring c0 arc c1, ring c1
     * arc c2, ring c2 arc c1, ring c1 arc c0, then ring c0 arc c1 again.
     */
    public void switchColor() {
        setDownColor(colors[curColorId]);
        curColorId += colorStep;
        if (curColorId >= colors.length) {
            curColorId = colors.length - 2;
            colorStep = -1;
        }
        if (curColorId < 0) {
            curColorId = 1;
            colorStep = 1;
        }
        setUpColor(colors[curColorId]);
    }

    private void setDownColor(int firstColor) {
        circleView1.setColor(firstColor);
    }

    private void setUpColor(int secondColor) {
        arcView.setColor(secondColor);
        lastCircleView.setColor(secondColor);
        headCircleView.setColor(secondColor);
    }
}
