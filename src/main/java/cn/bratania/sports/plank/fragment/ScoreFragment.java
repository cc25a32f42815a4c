/*
 * Draws one scrollable bar chart of scores, either per-day totals or per-day bests, chosen by the
 * "style" argument read in onCreate. reload runs a ScoreTask for that style, copies its result
 * into scoreInfos, and setInitView hands the points to the chart, labels the left axis and scrolls
 * to the right end. Bar taps go to the listener set before onCreateView, and handler messages 3
 * and 4 trigger the same reload.
 */
package cn.bratania.sports.plank.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import cn.bratania.graphics.chart.BarChartCanvas;
import cn.bratania.graphics.chart.BottomTipView;
import cn.bratania.graphics.chart.LeftTipView;
import cn.bratania.graphics.listener.OnPointClickListener;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.score.ScoreInfo;
import cn.bratania.sports.plank.score.ScoreTask;
import cn.bratania.sports.plank.utils.DateUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * @ClassName: ScoreFragment
 * @Description: 积分图标Fragment
 */
public class ScoreFragment extends BaseFragment{
	private BarChartCanvas scoreChatView;
	private HorizontalScrollView scrollview;
	private LeftTipView mLeftTip;
	private BottomTipView mBottomTip;
	private View mView;
	private List<ScoreInfo> scoreInfos;
	public static final int STYLE_TOTAL = 0;
	public static final int STYLE_MAX = 1;
	public int mStyle;
	private OnPointClickListener mOnClickListenr;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message mesg) {
			switch (mesg.what) {
			//统计结果完成
			case 3:
				reload();
				break;
			case 4:
				reload();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected Handler initHandler() {
		return mHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must not be null here; a missing "style" key falls back to STYLE_TOTAL.
		mStyle = getArguments().getInt("style", STYLE_TOTAL);
		scoreInfos = new LinkedList<ScoreInfo>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_score, null);
		scrollview = (HorizontalScrollView)mView.findViewById(R.id.scrollview);
		scoreChatView = (BarChartCanvas)mView.findViewById(R.id.scoreChatView);
		mLeftTip = (LeftTipView)mView.findViewById(R.id.leftTip);
		mBottomTip = (BottomTipView)mView.findViewById(R.id.bottomTip);
		scoreChatView.setBottomTip(mBottomTip);
		scoreChatView.setmLocationListener(mOnClickListenr);
		reload();
		return mView;
	}

	public void setOnScoreClickListener(OnPointClickListener listener) {
		this.mOnClickListenr = listener;
	}

	/**
	 * Does nothing until onCreateView has found the chart view, so results that arrive earlier are
	 * only stored in scoreInfos.
	 */
	private void setInitView(){
		if(scoreChatView != null){
			long step = scoreChatView.setPoints(scoreInfos);

			List<String> names = new LinkedList<String>();

			// Labels the left axis with five multiples of the step returned by setPoints: a step
			// of 30 gives 30, 60, 90, 120 and 150.
			for (int i = 1; i < 6; i++) {
				names.add(DateUtil.longToTimeMS(i * step));
			}
			scoreChatView.invalidate();
			mLeftTip.setNames(names);
			// Scrolls to the right end so the newest bars are visible.
			scrollview.fullScroll(View.FOCUS_RIGHT);
		}
	}

	private void reload() {

		new ScoreTask(mStyle, new ScoreTask.OnScoreListener() {

			@Override
			public void onResult(List<ScoreInfo> scores, long max) {
				scoreInfos.clear();
				// Copies into the existing list instead of replacing it, so the reference the
				// chart receives stays the same object.
				scoreInfos.addAll(scores);
				setInitView();
			}
		}).execute();
	}

	//更新当前被点中的位置
	public void setCurTime(int curPostion){
	    // Before the view exists the selection is dropped rather than stored.
	    if(scoreChatView != null){
	    	scoreChatView.setSelected(curPostion);
	    }
	}

}
