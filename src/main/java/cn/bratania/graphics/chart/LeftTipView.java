/*
 * Draws a narrow column of axis labels given by setNames. Row height splits the space between
 * paddingTop and bottom by the number of names, and label i sits i + 1 rows above bottom, so the
 * last one lands at paddingTop. The padding defaults and height match BarChartCanvas, so with
 * V_COUNT names the labels line up with its grid lines.
 */
package cn.bratania.graphics.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import cn.bratania.graphics.base.Point;
import cn.bratania.graphics.base.TextChart;
import cn.bratania.sports.plank.utils.DeviceUtils;

import java.util.LinkedList;
import java.util.List;

public class LeftTipView extends View {
	private float width;
	private float height;
	private float paddingTop = 10f;
	private float paddingBottom = 1f;
	private float bottom = 0f;
	private int fontSize = 10;
	private int defautlFontColor = 0xffc1c1c1;
	private List<TextChart> tipTextViews;
	private List<String> names;
	Context mContext;

	public LeftTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		paddingTop = DeviceUtils.dip2px(context, paddingTop);
		paddingBottom = DeviceUtils.dip2px(context, paddingBottom);
		fontSize = DeviceUtils.dip2px(context, fontSize);
	}

	public LeftTipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LeftTipView(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Labels are drawn on every draw once setNames has given them.
		if (names == null || names.size() < 1)
			return;
		int length = names.size();
		float y = bottom;
		float vd = (bottom - paddingTop) / length;
		// Labels are rebuilt only when the number of names changes; otherwise each is kept and
		// given its name again.
		if (tipTextViews == null || tipTextViews.size() != names.size()) {
			tipTextViews = new LinkedList<TextChart>();
			for (String str : names) {
				y -= vd;
				TextChart tv = new TextChart(str, new Point(width / 2, y),
						defautlFontColor, fontSize);
				tv.drawText(canvas);
				tipTextViews.add(tv);
			}
		} else {
			for (int i = 0; i < names.size(); ++i) {
				y -= vd;
				TextChart tv = tipTextViews.get(i);
				tv.setText(names.get(i));
				tv.drawText(canvas);
				tipTextViews.add(tv);

			}
		}
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later edits to it show on the next draw.
	 */
	public void setNames(List<String> names) {
		this.names = names;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 40 dp wide and, like BarChartCanvas, a quarter of the screen tall, so bottom matches the
		// chart baseline.
		width = DeviceUtils.dip2px(mContext, 40);
		height = DeviceUtils.deviceHeight(mContext) / 4;
		bottom = height - paddingBottom;
		setMeasuredDimension((int) width, (int) height);
		invalidate();
	}
}
