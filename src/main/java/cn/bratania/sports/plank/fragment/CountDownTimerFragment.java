/*
 * Runs a plank countdown screen. The user drags vertically to choose a target duration in steps of
 * DateUtil.COUNT_DOWN_D, then taps the flip button to start or stop a countdown in
 * CountTimerService, while a ring on CountTimerCanvas tracks each tick. The fragment registers
 * itself with the service through initCountDownTime and implements its listener callbacks start,
 * onTick, onFinish, onCancel and error. Its shared state is countTime (the current target),
 * maxScore (the default target restored after every run) and curCount (elapsed time at the last
 * tick). Handler messages from UIEvent recompute the default target.
 */
package cn.bratania.sports.plank.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.bratania.graphics.timer.CountTimerCanvas;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.LoginActivity;
import cn.bratania.sports.plank.activitys.PKListWebView;
import cn.bratania.sports.plank.activitys.ShareActivity;
import cn.bratania.sports.plank.activitys.WxBindActivity;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.controllers.PrizeControl;
import cn.bratania.sports.plank.helper.SettingHelper;
import cn.bratania.sports.plank.listener.CountDownTimerLinstener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.receiver.FinishBroadcastReceiver;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.service.CountTimerService;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;
import cn.bratania.sports.plank.utils.ExerciseResult;

import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import fr.castorflex.android.flipimageview.library.FlipImageView;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownTimerFragment extends BaseFragment implements
		CountDownTimerLinstener, View.OnTouchListener, View.OnClickListener {
	/**
	 * Cached single instance returned by getInstance, so the app reuses one fragment and its
	 * inflated view.
	 */
	private static CountDownTimerFragment countDownTimerFragment;

	private CountTimerCanvas canvas;

	private FlipImageView mFlipImageView = null;
	private View mView;

	private Animation animation;
	private View animView;
	/**
	 * Elapsed time at the latest tick, computed as countTime minus the tick's count. onCancel
	 * reports this value.
	 */
	private long curCount = 0;
	/**
	 * Set in onPause and cleared in onResume. finish uses it to broadcast the result instead of
	 * opening ShareActivity while the screen is not in front.
	 */
	private boolean hasPasue = false;

	/**
	 * Static debounce flag for the start/stop button. It stays true for 500 ms after an accepted
	 * tap.
	 */
	private static Boolean hasPressed = false;

	private MediaPlayer mMediaPlayer;

	private PowerManager powerManager;

	private PowerManager.WakeLock mWakeLock;

	public MainApplication mainApplication;

	/**
	 * Default target that reload computes. finish puts countTime back to this value.
	 */
	private long maxScore = DateUtil.COUNT_DOWN_D;

	public SharedPreferences userPlanShared;
	/**
	 * Duration the countdown was started with, captured on the button tap. onFinish reports it as
	 * the full score.
	 */
	public long totalDownTime = 0;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message codes 3, 4 and 7 are handled identically: each recomputes the default target
			// and redraws the dial.
			case 3:
				reload();
				break;
			case 4:
				reload();
				break;
			case 7:
				reload();
				break;
			}
		}
	};

	@Override
	protected Handler initHandler() {
		return mHandler;
	}

	/**
	 * Chooses the default target. If today's count from DataHelper is below the stored plan count,
	 * the plan time is used (20000 ms when unset). Otherwise today's ExerciseResult time is used
	 * while its count is unmet, or else the best score rounded to the nearest COUNT_DOWN_D. With
	 * no plan stored the plan count is 0, so the second branch is always taken.
	 */
	private void reload() {
		int user_plan_maxcount = 0;
		long user_plan_maxtime = 20 * 1000L;
		// This reads mainApplication, so it must already be assigned. onCreateView does that
		// before its first reload.
		int userCurrentCount = (int) DataHelper
				.getTodayExceedRecord(mainApplication.user_plan_maxtime);
		if (userPlanShared != null) {
			user_plan_maxcount = userPlanShared.getInt("user_plan_maxcount", 0);
			user_plan_maxtime = userPlanShared.getLong("user_plan_maxtime",
					20 * 1000L);
		}

		if (userCurrentCount < user_plan_maxcount) {
			maxScore = user_plan_maxtime;
			countTime = user_plan_maxtime;
		} else {
			ExerciseResult result = ExerciseIntensityUtil.getInstance()
					.getExerciseResult();
			
			if (result != null && result.getHasCount()<result.getToDayCount()) {
				maxScore = result.getToDayTime();
			} else {
				// round the best score to the nearest 15 seconds
				maxScore = (DataHelper.getMaxScore() + DateUtil.COUNT_DOWN_D / 2)
						/ DateUtil.COUNT_DOWN_D * DateUtil.COUNT_DOWN_D;
			}
			// The floor of one step applies only to this branch. A plan time in the first branch
			// is used as it is.
			if(maxScore <DateUtil.COUNT_DOWN_D){
				maxScore = DateUtil.COUNT_DOWN_D;
			}
			countTime = maxScore;
		}

		if (canvas != null) {
			canvas.setCurrentText(DateUtil.longToTimeMSs(countTime));
			canvas.invalidate();
		}
	}
	
	/**
	 * Changes only the current target and the display, not maxScore, so the next finish resets the
	 * dial to maxScore.
	 */
	public void planReload(long maxScore) {
		countTime = maxScore;
		if (canvas != null) {
			canvas.setCurrentText(DateUtil.longToTimeMSs(countTime));
			canvas.invalidate();
		}
	}

	private long countTime = DateUtil.COUNT_DOWN_D;

	public static CountDownTimerFragment getInstance() {
		if (countDownTimerFragment == null) {
			countDownTimerFragment = new CountDownTimerFragment();
		}
		return countDownTimerFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only once and then kept across calls, so a recreated
		// fragment view reuses the same widgets and timer state.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_count_down_timer, null);
			canvas = (CountTimerCanvas) mView.findViewById(R.id.canvas);
			canvas.setInWitchTimer(2);
			userPlanShared = getActivity().getSharedPreferences("user_plan",
					Context.MODE_PRIVATE);

			mFlipImageView = (FlipImageView) mView.findViewById(R.id.btn);
			mFlipImageView.setOnClickListener(this);
			mView.setOnTouchListener(this);

			powerManager = (PowerManager) getActivity().getSystemService(
					Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, "My Lock");
			// One release frees it however often it was acquired.
			mWakeLock.setReferenceCounted(false);

			animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.start_button);
			animView = mView.findViewById(R.id.img_start);
			animView.startAnimation(animation);

			if (mainApplication == null) {
				mainApplication = (MainApplication) getActivity()
						.getApplication();
			}
			// reload runs before the service is given this listener, so the dial already shows a
			// target when ticks can arrive.
			reload();

			CountTimerService.initCountDownTime(this);
			mView.findViewById(R.id.img_pk_friend).setOnClickListener(this);
			mNewView = mView.findViewById(R.id.has_new);
		}
		ViewGroup parent = (ViewGroup) mView.getParent();
		// The cached view may still belong to the previous container. It is detached first because
		// Android throws when a view that already has a parent is added again.
		if (parent != null) {
			parent.removeView(mView);
		}
		mainApplication = (MainApplication) getActivity().getApplication();

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		hasPasue = false;
		if (CountTimerService.getInstance() != null
				&& CountTimerService.getInstance().countDownIsRunning()) {
			// The dim-screen lock is held for as long as a countdown is running.
			mWakeLock.acquire();
		} else {
			// Acquiring and then releasing at once leaves the lock unheld; with ON_AFTER_RELEASE
			// the release only pokes the user-activity timer.
			mWakeLock.acquire();
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
	}

	@Override
	public void onTick(long count) {
		curCount = countTime - count;
		// Shows the challenge text during the second in which elapsed time reaches five sixths of
		// the target. For a 60000 ms target, 60000 × 5 / 6 / 1000 = 50, so it appears between
		// 50000 and 50999 ms elapsed.
		if (curCount / 1000 == (int) (countTime * 5 / 6 / 1000)) {
			canvas.setChallengeTextVisibility(true);
		}
		// The ring angle is proportional to count / countTime: 360 degrees when count equals the
		// target, and 30000 of 60000 gives 180.
		float degree = 360 * count * 1.0f / countTime;
		canvas.setCurrentChange(degree, DateUtil.longToTimeMSs(count));
		canvas.invalidate();
	}

	@Override
	public void onFinish() {
		// Reports the full duration captured at start, not the last tick's elapsed time.
		finish(totalDownTime);
	}

	/**
	 * Shared end path for a natural finish and a cancel. Results of at least DateUtil.TEN_SENCOND
	 * are saved and then shared or broadcast, and shorter ones only get an alert. In both cases
	 * the button flips back, the end sound may play, and the dial and target reset to maxScore.
	 */
	private void finish(long count) {
		PrizeControl.check(count);
		if (count >= DateUtil.TEN_SENCOND) {
			DataHelper.saveRecord(count);
			if (hasPasue) {
				FinishBroadcastReceiver.sendBroadcast(getActivity(), count,
						true, countTime);
			} else {
				Intent intent = new Intent(getActivity(), ShareActivity.class);
				intent.putExtra("grade", count);
				intent.putExtra("challage", true);
				intent.putExtra("max_time", countTime);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_translate_top, R.anim.out_translate_top);
			}
		} else {
			new AlertDialog.Builder(getActivity())
					.setMessage("\u4eb2\uff0c\u8fd8\u80fd\u518d\u865a\u70b9\u513f\u5417\uff1f\u6765\u6761\u58eb\u529b\u67b6\u5427\uff01")
					.setPositiveButton("再撑一次", null).show();
		}
		mFlipImageView.toggleFlip();

		if (SettingHelper.getInstance(getActivity()).hasSoundTip()) {
			if (mMediaPlayer != null) mMediaPlayer.release();
			mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.end);
			mMediaPlayer.setLooping(false);
			mMediaPlayer.start();
		}
		canvas.setCurrentChange(0, DateUtil.longToTimeMSs(maxScore));
		// Discards any drag adjustment or planReload value, so the next run starts from the
		// default target.
		countTime = maxScore;
		canvas.resetPaint();
		canvas.setBeginTextVisibility(true);
		canvas.setChallengeTextVisibility(false);

		canvas.invalidate();
		animView.setVisibility(View.VISIBLE);
		animView.startAnimation(animation);

		// Acquire then release ends the hold taken in start, while ON_AFTER_RELEASE keeps the
		// screen lit a little longer.
		mWakeLock.acquire();
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	public void error(String error) {
		showToast(error);
	}

	@Override
	public void start(long max) {
		// Takes the target from the caller's max. The wake lock taken next is dropped in finish or
		// onPause.
		countTime = max;
		mWakeLock.acquire();
		mFlipImageView.toggleFlip();
		animView.clearAnimation();
		animView.setVisibility(View.GONE);
		if (SettingHelper.getInstance(getActivity()).hasSoundTip()) {
			if (mMediaPlayer != null) mMediaPlayer.release();
			mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.start);
			mMediaPlayer.setLooping(false);
			mMediaPlayer.start();
		}
		canvas.showPaint();
		canvas.setBeginTextVisibility(false);
		MobclickAgent.onEvent(getActivity(), "countdown");
	}

	@Override
	public void onCancel() {
		// A stopped run reports the elapsed time at the last tick, so it can fall below the save
		// threshold.
		finish(curCount);
	}

	@Override
	public void onPause() {
		super.onPause();
		hasPasue = true;
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private float dy;
	private float my;
	private boolean down = false;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Drag input is accepted only while no countdown is running, and the method returns true
		// so the view consumes every touch.
		if (CountTimerService.getInstance() == null
				|| !CountTimerService.getInstance().isRunning()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dy = event.getY();
				down = true;
				break;
			case MotionEvent.ACTION_UP:
				down = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (down) {
					my = event.getY();

					// Each 20 px of vertical travel is one step. Dragging down lowers the target
					// and dragging up raises it, and dy moves to the current point after each
					// step, so a 65 px drag upward adds three steps.
					if (my - dy > 20) {
						maxTimeDec();
						dy = my;
					} else if (my - dy < -20) {
						maxTimeAdd();
						dy = my;
					}
				}
				break;
			}
		}
		return true;
	}

	private void maxTimeAdd() {
		// On the 15-second grid this caps at COUNT_DOWN_MAX_COUNT, which is 7 h.
		if (countTime < DateUtil.COUNT_DOWN_MAX_COUNT) {
			countTime = countTime + DateUtil.COUNT_DOWN_D;
			canvas.setCurrentChange(-1f, DateUtil.longToTimeMSs(countTime));
			canvas.invalidate();
		}
	}

	private void maxTimeDec() {
		// The target steps down only while it is above one step, so from a value on the step grid
		// the lowest reachable target is COUNT_DOWN_D.
		if (countTime > DateUtil.COUNT_DOWN_D) {
			countTime = countTime - DateUtil.COUNT_DOWN_D;
			canvas.setCurrentChange(-1f, DateUtil.longToTimeMSs(countTime));
			canvas.invalidate();
		}
	}

	/**
	 * Starts a new Timer that clears the flag after 500 ms, so taps arriving within that window of
	 * an accepted tap are ignored.
	 */
	private void pressed() {
		if (!hasPressed) {
			hasPressed = true;
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					hasPressed = false;
				}
			}, 500);
		}
	}

	private View mNewView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_pk_friend:
			if (!LoginManager.getInstance().isLogin()) {
				startActivity(new Intent(getActivity(),LoginActivity.class));
			}else{
				// A logged-in user must also have a WeChat binding before the friend PK page
				// opens; without one the bind screen opens instead.
				if(!LoginManager.getInstance().hasWxBing()){
					LogUtils.d("绑定用户信息");
					startActivity(new Intent(getActivity(),WxBindActivity.class));
				}else{ 
					String url = "http://bbs.example/plugin.php?id=plank_wechat:friendPk&uid="+LoginManager.getInstance().getWxBingInfo().uid;
					startActivity(new Intent(getActivity(),PKListWebView.class).putExtra("url", url));
					LogUtils.d("已经绑定");
				}
			}
			break;
		case R.id.btn:
			// The same button toggles: a running countdown is stopped, which leads to the cancel
			// path, and otherwise the current target is recorded in totalDownTime and a new
			// countdown starts.
			if (!hasPressed) {
				pressed();
				if (CountTimerService.getInstance() != null
						&& CountTimerService.getInstance().countDownIsRunning()) {
					CountTimerService.stopCountDownTime();
				} else {
					totalDownTime = countTime;
					CountTimerService.startCountDownTime(countTime);
				}
			}
			break;
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

}
