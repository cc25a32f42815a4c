/*
 * Shows the user's plank records: a header with the best and total times, a bar chart that
 * switches between a per-day total and a per-day best ScoreFragment, and a list of the records for
 * one chosen day. onCreateView builds both chart fragments, shows the total chart, and fills the
 * header through reload, which handler messages 3 and 4 and onResume also call. Tapping a chart
 * bar calls back into onClick(int, long), which loads that day's records into the list and stores
 * the bar index so switching tabs keeps the same bar selected.
 */
package cn.bratania.sports.plank.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bratania.graphics.listener.OnPointClickListener;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.adapter.DailyRecordAdapter;
import cn.bratania.sports.plank.controllers.ShareControl;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.score.PlankApiHelper;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.DeviceUtils;

import com.umeng.socialize.media.UMImage;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 我的记录
 */
public class MyRecordsFragment extends BaseFragment implements View.OnClickListener, OnPointClickListener {
	private DailyRecordAdapter mAdapter;
	private ListView mDailyRecordListView;
	private TextView mDailyRecordTimeText;
	private TextView mDailyRecordTipText;
	/**
	 * Backing list handed to the adapter; setRecordList clears and refills it rather than
	 * replacing it.
	 */
	private LinkedList<RecordInfo> mRecordInfos = new LinkedList<RecordInfo>();
	private Date mRecordDate;
	private TextView mMaxScore;
	private TextView mTotalTime;
	private static MyRecordsFragment myRecordsFragment;
	private Activity mActivity;
	private View mView;
	private FragmentManager mFm;
	private ScoreFragment mTotalFragmet;
	private ScoreFragment mMaxFragment;
	/**
	 * Index of the last tapped chart bar, -1 until one is tapped; passed to setCurTime when the
	 * chart tab changes.
	 */
	private int position = -1;
	private TextView mPerDayTotalScoreText, mPerDayMaxScoreText;
	/** 分享 */
	private View shareView;
	/**
	 * Holds the view id of the highlighted tab text, or 0 before any tab tap, so a repeated tap on
	 * the current tab does nothing.
	 */
	private int mScoreFlag = 0;

	/**
	 * Lazily creates one instance kept in a static field. Every caller gets that same fragment;
	 * the field is never cleared.
	 */
	public static MyRecordsFragment getInstance() {
		if (myRecordsFragment == null) {
			myRecordsFragment = new MyRecordsFragment();
		}
		return myRecordsFragment;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_chart, null);
		mActivity = getActivity();

		LinearLayout shareLayout = (LinearLayout) mView.findViewById(R.id.share_btn);
		shareLayout.setOnClickListener(this);
		mDailyRecordTimeText = (TextView) mView.findViewById(R.id.daily_record_time);
		mDailyRecordTipText = (TextView) mView.findViewById(R.id.daily_record_tip);
		mDailyRecordListView = (ListView) mView.findViewById(R.id.daily_record_list);
		mAdapter = new DailyRecordAdapter(inflater, mActivity);
		mDailyRecordListView.setAdapter(mAdapter);
		mMaxScore = (TextView) mView.findViewById(R.id.high_score);
		mTotalTime = (TextView) mView.findViewById(R.id.total_time);
		Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvtc_narrow.ttf");
		mMaxScore.setTypeface(typeFace);
		mTotalTime.setTypeface(typeFace);

		mPerDayTotalScoreText = (TextView) mView.findViewById(R.id.per_day_total_score_text);
		mPerDayMaxScoreText = (TextView) mView.findViewById(R.id.per_day_max_score_text);

		mPerDayTotalScoreText.setOnClickListener(this);
		mPerDayMaxScoreText.setOnClickListener(this);

		mTotalFragmet = new ScoreFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("style", ScoreFragment.STYLE_TOTAL);
		mTotalFragmet.setArguments(bundle);
		// The listener must be set before the child's onCreateView runs, because ScoreFragment
		// hands it to its chart only there.
		mTotalFragmet.setOnScoreClickListener(this);

		mMaxFragment = new ScoreFragment();
		Bundle bundleMax = new Bundle();
		bundleMax.putInt("style", ScoreFragment.STYLE_MAX);
		mMaxFragment.setArguments(bundleMax);
		mMaxFragment.setOnScoreClickListener(this);
		mFm = getChildFragmentManager();
		// Passing null as the source makes switchContent use replace, so the total chart fills
		// chart_ly first.
		switchContent(null, mTotalFragmet);

		reload();

		shareView = mView.findViewById(R.id.chart_ly);
		// The drawing cache of this view becomes the image sent by the share button.
		shareView.setDrawingCacheEnabled(true);

		return mView;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message mesg) {
			switch (mesg.what) {
			//统计积分完成
			case 3:
				reload();
				break;
			//统计积分完成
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

	public long max = 0;
	public long sum = 0;

	/**
	 * Header values come from DataHelper first; with a network connection and a non-empty uid,
	 * loadMaxAndTotal's success handler writes the server's values into the same two text views.
	 */
	private void reload() {
		max = DataHelper.getMaxScore();
		sum = DataHelper.getSumScore(0);
		if(DeviceUtils.isNetworkConnected(getActivity())){
			String uid = "";
			if (LoginManager.getInstance().getCurUserInfo() != null) {
				uid = LoginManager.getInstance().getCurUserInfo().uid;
			}
			if (uid != null && !TextUtils.isEmpty(uid)) {
				PlankApiHelper.loadMaxAndTotal(getActivity(), uid, new OnTaskListener() {
					
					@SuppressWarnings("unchecked")
					@Override
					public void success(Object result) {
						Map<String, Long> times = (Map<String, Long>)result;
						mMaxScore.setText(DateUtil.longToTimeMSs(times.get("maxScore")));
						
						String time = DateUtil.longToTimeHM(times.get("totalScore"));
						SpannableStringBuilder sb = new SpannableStringBuilder(time);
						// Unlike the local path below, the server total gets no size spans.
						mTotalTime.setText(sb);
						Log.e("CaMnter", "loadMaxAndTotal success : maxScore = " + times.get("maxScore") + ", totalScore = " + times.get("totalScore"));
					}
					
					@Override
					public void error(Object errorCode) {
						Log.e("CaMnter", "loadMaxAndTotal error");
					}
				});
			}
		}
		mMaxScore.setText(DateUtil.longToTimeMSs(max));
		String time = DateUtil.longToTimeHM(sum);
		int tempTimelength = time.length();
		SpannableStringBuilder sb = new SpannableStringBuilder(time);
		// Sets the fourth-from-last and the last character to 14dp; for a 6-character string the
		// spans cover [2,3) and [5,6). The string must have at least 4 characters, or setSpan gets
		// a negative start.
		sb.setSpan(new AbsoluteSizeSpan(DeviceUtils.dip2px(mActivity, 14)), tempTimelength - 4, tempTimelength - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new AbsoluteSizeSpan(DeviceUtils.dip2px(mActivity, 14)), tempTimelength - 1, tempTimelength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTotalTime.setText(sb);
	}

	/**
	 * Sizes the list to show every row without its own scrolling: for 5 rows whose first row
	 * measures 120px, the height becomes 600px. Every row is assumed to be as tall as row 0, and
	 * an empty adapter leaves the height unchanged.
	 */
	private void setListViewHeight() {
		if (mAdapter.getCount() == 0) {
			return;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDailyRecordListView.getLayoutParams();
		View itemView = mAdapter.getView(0, null, mDailyRecordListView);
		// Both measure specs are 0, which is UNSPECIFIED, so the row reports its natural height.
		itemView.measure(0, 0);
		int perHeight = itemView.getMeasuredHeight();
		lp.height = mAdapter.getCount() * perHeight;
		mDailyRecordListView.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn:
				String strTitle = getResources().getString(R.string.share_max_title);
				String title = String.format(strTitle, DateUtil.longToTimeString(DataHelper.getMaxScore()));
				String content = getResources().getString(R.string.share_max_content);
				// The share link carries the user's object id and the best score as query values.
				String url = String.format("http://share.example/index.php?s=Share&objectId=%1$s&seconds=%2$s", LoginManager.getInstance()
						.getObjectId(), DataHelper.getMaxScore());
				// Uses the cached bitmap of chart_ly, so the shared image matches what is
				// currently drawn.
				UMImage image = new UMImage(mActivity, shareView.getDrawingCache());
				ShareControl share = ShareControl.getInstance();
				share.initConfig(getActivity(), image, url, title, content);
				share.openShare(getActivity(), false);
			break;
		// 每天的总成绩
		case R.id.per_day_total_score_text:
			if (mScoreFlag != R.id.per_day_total_score_text) {
				// Passes the stored bar index so the newly shown chart selects the same bar as the
				// one being hidden.
				mTotalFragmet.setCurTime(position);
				mPerDayMaxScoreText.setTextColor(0xFFC1C1C1);
				mPerDayTotalScoreText.setTextColor(0xFFF85016);
				switchContent(mMaxFragment, mTotalFragmet);
				mScoreFlag = R.id.per_day_total_score_text;
			}
			break;
		// 每天的最大成绩
		case R.id.per_day_max_score_text:
			if (mScoreFlag != R.id.per_day_max_score_text) {
				mPerDayMaxScoreText.setTextColor(0xFFF85016);
				mPerDayTotalScoreText.setTextColor(0xFFC1C1C1);
				mMaxFragment.setCurTime(position);
				switchContent(mTotalFragmet, mMaxFragment);
				mScoreFlag = R.id.per_day_max_score_text;
			}
			break;
		}
	}

	/**
	 * If the target is not yet added, it is added to chart_ly; otherwise it is only shown, so each
	 * chart fragment keeps its view and state when hidden.
	 */
	private void switchContent(Fragment from, Fragment to) {
		FragmentTransaction transaction = mFm.beginTransaction();
		if (from == null) {
			transaction.replace(R.id.chart_ly, to).commit();
		} else {
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from).add(R.id.chart_ly, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}

	}

	private void setRecordList(final List<RecordInfo> list, final long total, final Date date) {
		// Skips work once the fragment is detached, since getString and the views below need an
		// attached fragment.
		if (!isAdded()) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (list.size() > 0) {
					mDailyRecordListView.setVisibility(View.VISIBLE);
					mRecordInfos.clear();
					mRecordInfos.addAll(list);
					mAdapter.setList(mRecordInfos);
					// The tip date is formatted from mRecordDate, which onClick(int, long) sets
					// before calling this method.
					mDailyRecordTipText.setText(getString(R.string.record_date_tip, DateUtil.dateToString(mRecordDate.getTime(), "MM月dd日")));
					mDailyRecordTimeText.setText(DateUtil.longToTimeMSs(total));
				} else {
					mDailyRecordListView.setVisibility(View.GONE);
					mDailyRecordTipText.setText(getString(R.string.record_date_tip, DateUtil.dateToString(mRecordDate.getTime(), "MM月dd日")));
					// An empty day hides the list and shows a zero time in the same MM:SS.ss
					// layout that longToTimeMSs produces.
					mDailyRecordTimeText.setText("00:00.00");
				}
				// Runs after the adapter is updated so the measured row count matches the new
				// data.
				setListViewHeight();
			}
		});

	}

	@Override
	public void onResume() {
		reload();
		super.onResume();
	}

	@Override
	public void onClick(int postion, long date) {
		position = postion;
		mRecordDate = new Date(date);
		Date tempDate = DateUtil.getDay(mRecordDate);
		setRecordList(DataHelper.getOneDayScore(mRecordDate.getTime()), DataHelper.getOneDayTotalScore(mRecordDate.getTime()), tempDate);
	}
}
