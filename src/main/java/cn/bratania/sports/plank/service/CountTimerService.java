/*
 * Runs two timers through intents whose "type" extra picks the action: a count-up challenge mode
 * with the fixed span DateUtil.COUNT_DOWN_MAX_COUNT, and a countdown mode with a caller-given
 * length. Static helpers build those intents. The start time and length go into the "timer"
 * preferences, so the two init actions can rebuild a timer from the wall-clock time that has
 * passed. Listeners are static and are set by initCountTime and initCountDownTime. isRunning and
 * curType are shared by both modes, so a start request is refused while either mode runs.
 */
package cn.bratania.sports.plank.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;

import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.listener.CountDownTimerLinstener;
import cn.bratania.sports.plank.utils.DateUtil;

import com.lidroid.xutils.util.LogUtils;

public class CountTimerService extends Service {

	/**
	 * Values of the "type" extra. A missing extra reads as -1, and the intent is then ignored.
	 */
	public static final int TYPE_COUNT = 2;
	public static final int TYPE_COUNT_DOWN = 1;
	public static final int TYPE_INIT_COUNT = 5;
	public static final int TYPE_INIT_COUNT_DOWN = 6;
	public static final int TYPE_STOP_COUNT_DOWN = 3;
	public static final int TYPE_STOP_COUNT = 4;
	/**
	 * START_NOT_STICKY means the service is not restarted after a kill. Timer state comes back
	 * only through the init actions, which read the preferences.
	 */
	private static final int START_RETURN = Service.START_NOT_STICKY;
	private SharedPreferences mSp;
	/**
	 * Set in onCreate. getInstance returns null until the service has been created.
	 */
	private static CountTimerService mService = null;

	private boolean isRunning = false;

	/**
	 * Static, so a listener registered before the service is created, or before it is recreated,
	 * is still used.
	 */
	private static CountDownTimerLinstener countTimerLinstener;
	private static CountDownTimerLinstener countDownTimerLinstener;
	private CountDownTimer countDownTimer;
	private CountDownTimer countTimer;
	private int curType;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void startService() {
		MainApplication.getInstance().startService(
				new Intent(MainApplication.getInstance(), CountTimerService.class));
	}

	public static void startCountTime() {
		Intent intent = new Intent(MainApplication.getInstance(), CountTimerService.class);
		intent.putExtra("type", TYPE_COUNT);
		MainApplication.getInstance().startService(intent);
	}

	public static void startCountDownTime(long time) {
		Intent intent = new Intent(MainApplication.getInstance(), CountTimerService.class);
		intent.putExtra("maxTime", time);
		intent.putExtra("type", TYPE_COUNT_DOWN);
		MainApplication.getInstance().startService(intent);
	}

	public static void stopCountDownTime() {

		Intent intent = new Intent(MainApplication.getInstance(), CountTimerService.class);
		intent.putExtra("type", TYPE_STOP_COUNT_DOWN);

		MainApplication.getInstance().startService(intent);
	}

	public static void stopCountTime() {
		Intent intent = new Intent(MainApplication.getInstance(), CountTimerService.class);
		intent.putExtra("type", TYPE_STOP_COUNT);
		MainApplication.getInstance().startService(intent);
	}

	public static CountTimerService getInstance() {
		return mService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mService = this;
		mSp = getSharedPreferences("timer", MODE_PRIVATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int startType = intent.getIntExtra("type", -1);
		if (startType != -1) {
			switch (startType) {
			case TYPE_COUNT_DOWN:
				if (isRunning) {
					if (countDownTimerLinstener != null) {
						countDownTimerLinstener.error("计时模式已经启动");
					}
				} else {
					// A missing maxTime extra gives a 1000 ms countdown.
					long maxTime = intent.getLongExtra("maxTime", 1000);
					curType = startType;
					SharedPreferences.Editor edit = mSp.edit();
					edit.putBoolean("count_down_start", true);
					// The start time is saved before the timer starts, so TYPE_INIT_COUNT_DOWN can
					// later work out how much time has passed.
					edit.putLong("count_down_start_time", System.currentTimeMillis());
					edit.putLong("count_down_max_time", maxTime);
					edit.commit();
					startCountDownTimer(maxTime, 0);

				}
				break;
			case TYPE_COUNT:
				if (isRunning) {
					LogUtils.d("is Running");
					if (countTimerLinstener != null) {
						countTimerLinstener.error("挑战模式已经启动");
					}
				} else {
					LogUtils.d("start running");
					curType = startType;
					SharedPreferences.Editor edit = mSp.edit();
					edit.putBoolean("count_start", true);
					edit.putLong("count_start_time", System.currentTimeMillis());
					edit.commit();
					// count mode runs for at most 7 hours
					startCountTimer(DateUtil.COUNT_DOWN_MAX_COUNT, DateUtil.COUNT_DOWN_MAX_COUNT);
				}
				break;
			case TYPE_STOP_COUNT_DOWN:
				// Stopping works only when countdown is the current mode and still running.
				// Otherwise the listener gets an error.
				if (!countDownIsRunning()) {
					if (countDownTimerLinstener != null) {
						countDownTimerLinstener.error("尚未启动");
					}
				} else {
					isRunning = false;
					countDownTimer.cancel();
					// clear() empties the whole "timer" file, so the saved keys of both modes are
					// removed.
					mSp.edit().clear().commit();
					if (countDownTimerLinstener != null) {
						countDownTimerLinstener.onCancel();
					}
				}
				break;
			case TYPE_STOP_COUNT:
				if (!countIsRunning()) {

					if (countTimerLinstener != null) {
						countTimerLinstener.error("尚未启动");
					}
				} else {
					isRunning = false;
					countTimer.cancel();
					mSp.edit().clear().commit();
					if (countTimerLinstener != null) {
						countTimerLinstener.onCancel();
					}
				}
				break;

			case TYPE_INIT_COUNT:

				// Resumes a count started earlier. If it began 600000 ms ago, the timer gets
				// COUNT_DOWN_MAX_COUNT - 600000 ms, and onTick reports max - remaining, so the
				// shown time carries on from about 600000.
				boolean countStarted = mSp.getBoolean("count_start", false);
				if (countStarted) {
					long startTime = mSp.getLong("count_start_time", 0);
					long hasStartTime = System
							.currentTimeMillis() - startTime;
					// A count whose full span has already passed is dropped quietly, with no timer
					// and no listener call.
					if (hasStartTime >= DateUtil.COUNT_DOWN_MAX_COUNT) {
						mSp.edit().clear().commit();
					} else {
						isRunning = true;
						curType = TYPE_COUNT;
						startCountTimer(DateUtil.COUNT_DOWN_MAX_COUNT, DateUtil.COUNT_DOWN_MAX_COUNT
								- hasStartTime);
					}
				}
				break;
			case TYPE_INIT_COUNT_DOWN:
				boolean countDownStarted = mSp.getBoolean("count_down_start", false);
				if (countDownStarted) {
					long startTime = mSp.getLong("count_down_start_time", 0);
					long hasStartTime = System
							.currentTimeMillis() - startTime;
					long maxTime = mSp.getLong("count_down_max_time", 0);
					// With maxTime 60000 and 75000 ms gone, the saved state is cleared and the
					// listener gets start(60000) followed by onFinish. With 20000 ms gone, a timer
					// runs the remaining 40000 ms.
					if (hasStartTime >= maxTime) {
						mSp.edit().clear().commit();
						countDownTimerLinstener.start(maxTime);
						countDownTimerLinstener.onFinish();
					} else {
						isRunning = true;
						curType = TYPE_COUNT_DOWN;
						startCountDownTimer(maxTime, hasStartTime);
					}

				}
				break;
			default:
				break;
			}
		}
		return START_RETURN;
	}

	/**
	 * max is the full span and millisInFuture the time still left. Each tick reports elapsed time
	 * as max minus remaining, so a fresh start passes the same value for both.
	 */
	private void startCountTimer(final long max, long millisInFuture) {
		this.startForeground(0, new Notification());
		// A timer that still runs from an earlier start is stopped, so only the new one ticks.
		if (countTimer != null) countTimer.cancel();
		countTimer = new CountDownTimer(millisInFuture,
				DateUtil.COUNT_DOWN_INTERVAL) {
			@Override
			public void onTick(long millisUntilFinished) {
				countTimerLinstener.onTick(max - millisUntilFinished);
			}

			@Override
			public void onFinish() {
				mSp.edit().clear().commit();
				if (countTimerLinstener != null) {
					countTimerLinstener.onFinish();
				}
				isRunning = false;
			}

		};
		isRunning = true;
		countTimer.start();
		// The listener is told the full span, not the time left.
		countTimerLinstener.start(max);
	}

	/**
	 * Runs for maxTime - elapsed, and each tick passes the remaining time straight through. A
	 * fresh start passes 0 for elapsed.
	 */
	private void startCountDownTimer(long maxTime, long elapsed) {
		if (countDownTimer != null) countDownTimer.cancel();
		countDownTimer = new CountDownTimer(maxTime - elapsed,
				DateUtil.COUNT_DOWN_INTERVAL) {
			@Override
			public void onTick(long millisUntilFinished) {
				countDownTimerLinstener.onTick(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				mSp.edit().clear().commit();
				if (countDownTimerLinstener != null) {
					countDownTimerLinstener.onFinish();
				}
				isRunning = false;
			}

		};
		isRunning = true;

		countDownTimer.start();
		countDownTimerLinstener.start(maxTime);
	}

	/**
	 * curType is kept after a stop, so isRunning alone decides whether the mode is active.
	 */
	public boolean countIsRunning() {
		return curType == TYPE_COUNT && isRunning;
	}

	public boolean countDownIsRunning() {
		return curType == TYPE_COUNT_DOWN && isRunning;
	}

	public boolean isRunning() {
		return isRunning & (curType == TYPE_COUNT_DOWN || curType == TYPE_COUNT);
	}

	/**
	 * The listener is stored before the init intent is sent, because resuming calls listener.start
	 * at once.
	 */
	public static void initCountTime(CountDownTimerLinstener linstener) {
		countTimerLinstener = linstener;
		Intent intent = new Intent(MainApplication.getInstance(), CountTimerService.class);
		intent.putExtra("type", TYPE_INIT_COUNT);
		MainApplication.getInstance().startService(intent);
	}

	public static void initCountDownTime(CountDownTimerLinstener linstener) {
		countDownTimerLinstener = linstener;
		Intent intent = new Intent(MainApplication.getInstance(), CountTimerService.class);
		intent.putExtra("type", TYPE_INIT_COUNT_DOWN);
		MainApplication.getInstance().startService(intent);
	}

	public class MyBinder extends Binder {
		public CountTimerService getService() {
			return CountTimerService.this;
		}
	}
}
