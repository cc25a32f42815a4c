/*
 * Draws a horizontally scrolling bar chart in which each ScoreInfo becomes one column of stacked
 * segments, one per entry in its scores, all in one colour picked from its sum. onMeasure sizes
 * the view from the device screen, init derives the grid row height and baseline, and setPoints
 * copies the data, derives the grid step from the largest sum and builds one hit box per point.
 * onDraw draws the baseline, V_COUNT grid lines and the bars, then pushes the selected index to
 * the BottomTipView and the listener. Taps are told apart from drags by movement and are
 * hit-tested against the boxes.
 */
package cn.bratania.graphics.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.bratania.graphics.base.Line;
import cn.bratania.graphics.base.Point;
import cn.bratania.graphics.base.SquareView;
import cn.bratania.graphics.listener.OnPointClickListener;
import cn.bratania.sports.plank.score.ScoreInfo;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.DeviceUtils;

import java.util.LinkedList;
import java.util.List;

public class BarChartCanvas extends View{
	
	/**
	 * Columns per screen width; onMeasure divides the device width by it to get hd.
	 */
	private int H_COUNT = 10;
	/**
	 * Number of grid rows above the baseline; both the row height and the bar scale divide by it.
	 */
	private int V_COUNT = 5;
	private boolean measured = false;
	private float left = 0f;
	private float top = 0f;
	private float right = 0f;
	private float dx;
	private float mx;// 当前x坐标
	private float lastDex;
	/**
	 * Width of one column in pixels: a tenth of the device width while H_COUNT is 10.
	 */
	private float hd;
	/**
	 * Height of one grid row, (bottom - top) / V_COUNT, set by init.
	 */
	private float vd;
	/**
	 * Centre x of the first drawn bar, half a column right of left.
	 */
	private float dLeft = 0f;
	private float paddingLeft = 0;
	private float paddingRight = 0;
	private float paddingTop = 10;
	private float paddingBottom = 1;
	private float vhFontSize = 12f;
	private Line mHLine;
	private Context mContext;
	private float bottom = 0f;
	private float tipSize = 14f;
	private boolean isTouch = true;
	private boolean down;
	private BottomTipView mBottomTipView;
	private Point mMaxPoint;
	/**
	 * One hit box per point, each a full-height column under its bar; drawPoints also stores each
	 * bar's colour here for the tip.
	 */
	private LinkedList<SquareView> barViews;
	/**
	 * -1 means nothing picked yet; drawPoints then selects the last bar.
	 */
	private int curPostion = -1;
	private long curDate;
	private OnPointClickListener mLocationListener = null;
	/**
	 * Score units per grid row, as returned by setPoints; the bar scale divides by it.
	 */
	private long vDivler;
	private float barSpace = 2f;
	public void setmLocationListener(OnPointClickListener mLocationListener) {
		this.mLocationListener = mLocationListener;
	}

	public BarChartCanvas(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paddingLeft = DeviceUtils.dip2px(getContext(), paddingLeft);
		paddingRight = DeviceUtils.dip2px(getContext(), paddingRight);
		paddingTop = DeviceUtils.dip2px(getContext(), paddingTop);
		paddingBottom = DeviceUtils.dip2px(getContext(), paddingBottom);
		vhFontSize = DeviceUtils.dip2px(getContext(), vhFontSize);
		tipSize = DeviceUtils.dip2px(getContext(), tipSize);
		barSpace = DeviceUtils.dip2px(getContext(), barSpace);
		points = new LinkedList<ScoreInfo>();
		mContext = context;
	}

	public BarChartCanvas(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Relies on left, top, right and bottom from onMeasure; called earlier, they are all zero and
	 * so is the row height.
	 */
	private void init() {
		this.vd = (bottom - top) / V_COUNT;
		this.dLeft = left + hd / 2;
		Point lbp = new Point(left, bottom);
		Point rbp = new Point(right, bottom);
		mHLine = new Line(lbp, rbp, 0xffc6cdd2);
	}
	public void setBottomTip(BottomTipView view){
		mBottomTipView = view;
	}
	
	/**
	 * Ignored for negative indexes or an unchanged one. The index must be below the number of
	 * points once barViews is filled.
	 */
	public void setSelected(int curPostion){
		if(curPostion  >=0 && this.curPostion != curPostion){
			this.curPostion = curPostion;
			if(mBottomTipView != null&& barViews != null&&barViews.size()>0){
				this.curDate = points.get(curPostion).date;
				mBottomTipView.setOnClick(curPostion, barViews.get(curPostion).getColor());
			}
		}
	}
	
	private final LinkedList<ScoreInfo> points;
	public long setPoints(List<ScoreInfo> ps) {
		// A selection past the new points falls back to the last bar.
		if (curPostion >= ps.size()) curPostion = -1;
		this.points.clear();
		this.points.addAll(ps);
		mMaxPoint = new Point(0,0);
		for(ScoreInfo p : ps){
			if(mMaxPoint.y < p.sum){
				mMaxPoint.set(p.date,p.sum);
			}
		}
		// Adds 1000 to a fifth of the maximum and cuts down to a whole thousand, e.g. a maximum of
		// 12000 gives 2400 + 1000 = 3400, cut to 3000; an all-zero list gives 1000.
		int gridStep = (int)(mMaxPoint.y/V_COUNT+1000.0f)/1000*1000;
		vDivler = gridStep;
		// As in drawPoints, the point is the box centre, so a centre at half of bottom with height
		// bottom spans the whole column.
		float hx = hd/2;
		float y = bottom/2;
		float width = hd - barSpace;
		// Hit boxes are rebuilt when the count changes, and by each measure. They use hd and bottom
		// as they stand at this call.
		if(barViews == null||barViews.size()!=ps.size()){
			barViews = new LinkedList<SquareView>();
			for(int i = 0;i<ps.size();i++){
				barViews.add(new SquareView(this, new Point(hx,y), width, bottom));
				hx += hd;
			}
		}
		return gridStep;
	}

	public void setTouch(boolean isTouch) {
		this.isTouch = isTouch;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mHLine.drawLine(canvas);
		drawVPoints(canvas);
		drawPoints(canvas);
	}

	public void setVCount(int vCount) {
		V_COUNT = vCount;
		init();
	}

	private void drawVPoints(Canvas canvas) {
		float vy = bottom;
		for (int i = 0; i < V_COUNT; i++) {
			vy = vy - vd;
			Line vl = new Line(new Point(left, vy), new Point(right, vy),
					0xffe5e5e5);
			vl.drawLine(canvas);
		}
	}


	private void drawPoints(Canvas canvas) {
		// Pixels per score unit, so one grid row holds vDivler units: a 400 px plot, 5 rows and a
		// step of 3000 give 80 px per row, and a score of 1500 draws 40 px tall.
		float scale = (bottom - top)/V_COUNT/vDivler;
		if (points == null || points.size() < 1)
			return;
		float hx = this.dLeft;
		float width = hd - barSpace;
		for(int i =0;i<points.size();i++){
			ScoreInfo info = points.get(i);
			List<Long> scores = info.scores;
			// Segments stack upward from the baseline; startH is the top of the stack so far.
			float startH = bottom;
			int color = getColor(info.sum);
			barViews.get(i).setColor(color);
			for(int j = 0;j<scores.size();j++){
				float ih = scale * scores.get(j);
				Point p = new Point(hx,startH - ih/2);
				// One pixel less than ih leaves a gap between stacked segments.
				SquareView squareView = new SquareView(this, p, width, ih - 1);
				squareView.setColor(color);
				// Only the topmost segment gets rounded corners.
				if(j==scores.size()-1){
					squareView.setRoundEnable(true);
				}
				squareView.drawSqure(canvas);
				startH = startH-ih;
			}
			// Days with a zero sum get a stub an eighth of a row tall, so the column still shows.
			float ih = vd/8;
			if(info.sum == 0){
				Point p = new Point(hx,startH - ih/2);
				SquareView squareView = new SquareView(this, p, width, ih);
				squareView.setColor(color);
				squareView.setRoundEnable(true);
				squareView.drawSqure(canvas);
			}
			hx += hd;
		}
		// This runs on every draw, so the tip and listener hear about the current bar again after
		// each redraw.
		if(curPostion<0) curPostion = barViews.size()-1;
		if(mBottomTipView != null)
			mBottomTipView.setOnClick(curPostion,barViews.get(curPostion).getColor());
		curDate = points.get(curPostion).date;
		if(mLocationListener!=null)
			mLocationListener.onClick(curPostion, curDate);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		 switch (event.getAction()) {  
		 case MotionEvent.ACTION_DOWN:
			 dx = event.getX();
			 lastDex = 0;
			 down = true;
			 break;
		 case MotionEvent.ACTION_MOVE:
			 if(down){
			 mx = event.getX();
			 // With isTouch, dx follows the finger, so lastDex is only the latest move step;
			 // otherwise it is the whole drag since down.
			 lastDex = mx - dx;
			 if(isTouch) dx = mx;
			 }
			 break;
		 case MotionEvent.ACTION_UP:
			 down = false;
			 // A gesture whose recorded movement is under 8 px counts as a tap.
			 if(Math.abs(lastDex)<8){
				 touchEvent(event);
			 }
			 break;
		 }
		 // Returning true keeps the move and up events coming after a down.
		 return true;
	}
	
	/**
	 * Stops at the first hit box that claims the event and reports that index and its date to the
	 * tip and listener.
	 */
	private void touchEvent(MotionEvent event){
		if (barViews != null)
			for (int i = 0; i < barViews.size(); ++i) {
				SquareView barView = barViews.get(i);
				if (barView.onTouchEvent(event)){
					curDate = points.get(i).date;
					if(mBottomTipView != null)
					mBottomTipView.setOnClick(i,barViews.get(i).getColor());
					if(mLocationListener!=null)
						mLocationListener.onClick(i, curDate);
					break;
				}
			}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sizes come from the screen, not the measure specs: a 1080 px wide screen gives hd = 108
		// and a view 3240 px wide, a quarter of the screen tall.
		float width = DeviceUtils.deviceWidth(mContext);
		float height = DeviceUtils.deviceHeight(mContext)/4;
		this.hd = width / H_COUNT;
		// the chart spans 30 columns, wider than the screen
		width = hd * 30;
		this.left = this.paddingLeft;
		this.top = paddingTop;
		this.right = width - left - paddingRight;
		this.bottom = height - paddingBottom;
		init();
		// Hit boxes made before this measure take its sizes.
		if (!points.isEmpty()) {
			barViews = null;
			setPoints(new LinkedList<ScoreInfo>(points));
		}
		setMeasuredDimension((int) width, (int) height);
		// Only the first measure forces a redraw.
		if (!measured) {
			measured = true;
			invalidate();
		}
	}

	/**
	 * Buckets the sum in whole minutes into eight colours, from below 5 minutes up to 60 and more;
	 * a 25-minute sum gives m = 25, which falls in the under-30 band.
	 */
	private int getColor(long score) {
		int m = (int) (score / DateUtil.ONE_MINUTE);
		int color = 0xFFF9CD6D;
		if (m < 5) {
			color = 0xFFF9CD6D;
		} else if (m < 10) {
			color = 0xFFF2B739;
		} else if (m < 20) {
			color = 0xFFF39735;
		} else if (m < 30) {
			color = 0xFFFA6F1B;
		} else if (m < 40) {
			color = 0xFFF85016;
		} else if (m < 50) {
			color = 0xFFF84116;
		} else if (m < 60) {
			color = 0xFFF83116;
		} else {
			color = 0xFFF82116;
		}
		return color;
	}
}
