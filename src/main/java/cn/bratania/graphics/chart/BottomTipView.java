/*
 * Draws a strip of thirty date labels, one per day counting forward from DateUtil.getMonthAgo,
 * aligned with the chart's columns, plus a donut marker under the selected column. setOnClick
 * moves the marker to that column's centre, records the colour and redraws; onDraw then greys the
 * label selected last time and paints the current one in the bar's colour.
 */
package cn.bratania.graphics.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import cn.bratania.graphics.base.Donut;
import cn.bratania.graphics.base.Point;
import cn.bratania.graphics.base.TextChart;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.DeviceUtils;

import java.util.LinkedList;
import java.util.List;

public class BottomTipView extends View {

	private Donut mPointView;
	private float width;
	private int height;
	private List<TextChart> names;
	private int curId = 29;
	/**
	 * Index highlighted by the previous draw, -1 if none; onDraw greys it out again.
	 */
	private int last = -1;
	private int cur =-1;
	private float hd;
	private int textColor = 0xffc1c1c1;
	private int curColor = Color.BLACK;
	private int fontSize = 10;
	private int radus = 4;
	Context mContext;

	public BottomTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fontSize = DeviceUtils.dip2px(context, fontSize);
		radus = DeviceUtils.dip2px(context, radus);
		mContext = context;
		mPointView = new Donut(radus);
	}

	public BottomTipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BottomTipView(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Needs thirty labels from reLoad. When cur is unchanged, last equals cur and the second
		// colour call wins, so the label stays highlighted.
		mPointView.drawDonut(canvas);
		for (int i = 0; i < 30; ++i) {
			TextChart name = names.get(i);
			if (i == last&&last!=-1) name.setColor(textColor);
			if (i == cur&&cur!=-1) name.setColor(curColor);
			name.drawText(canvas);
		}
		last = cur;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.width = DeviceUtils.deviceWidth(mContext);
		this.height = DeviceUtils.dip2px(mContext, 30);
		this.hd = width / 10f;
		this.width = hd * 30;
		reLoad();
		setMeasuredDimension((int) width, height);
	}

	public void reLoad() {
		if (names == null)
			names = new LinkedList<TextChart>();
		names.clear();
		// Labels are rebuilt on every measure; each is the formatted date with its first five
		// characters dropped, centred in its column.
		long dayTime = DateUtil.getMonthAgo().getTime();
		float hx = hd / 2;
		for (int i = 0; i < 30; ++i) {
			names.add(new TextChart(DateUtil.dateToString(dayTime).substring(5),
					new Point(hx, fontSize / 2), textColor, fontSize));
			dayTime += DateUtil.ONE_DAY;
			hx += hd;
		}
	}

	public void setOnClick(int postin, int color) {
		this.curId = postin;
		// Column centre, e.g. hd = 108 and index 3 give 324 + 54 = 378.
		float x = hd * curId + hd / 2;
		float y = height / 2;
		mPointView.setCenter(new Point(x, y));
		mPointView.setColor(color);
		curColor = color;
		cur = postin;
		invalidate();
	}
}
