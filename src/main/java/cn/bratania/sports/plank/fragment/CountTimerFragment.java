/*
 * Shows the count-up plank timer and reacts to callbacks from CountTimerService. A tap on the flip
 * button starts or stops the service's count, and start() switches the screen into running mode.
 * While it runs, onTick() redraws the ring, the record text and the calorie icons. onFinish() and
 * onCancel() both go through finish(), which records the result and resets the screen. The view is
 * inflated once and reused, and finish() zeroes the shared mCount and minute so the next run
 * starts from zero.
 */
package cn.bratania.sports.plank.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bratania.graphics.timer.CountTimerCanvas;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.LocalWebView;
import cn.bratania.sports.plank.activitys.ShareActivity;
import cn.bratania.sports.plank.controllers.PrizeControl;
import cn.bratania.sports.plank.helper.SettingHelper;
import cn.bratania.sports.plank.listener.CountDownTimerLinstener;
import cn.bratania.sports.plank.receiver.FinishBroadcastReceiver;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.service.CountTimerService;
import cn.bratania.sports.plank.utils.DateUtil;

import com.umeng.analytics.MobclickAgent;

import fr.castorflex.android.flipimageview.library.FlipImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 这个类是用来显示计时模式的UI以及部分逻辑
 * 真正的计时模式逻辑详见{@link CountTimerService}以及{@link CountDownTimerLinstener}
 */
@SuppressLint("Wakelock")
public class CountTimerFragment extends BaseFragment implements CountDownTimerLinstener, View.OnClickListener {


    private FlipImageView mFipImageView = null;//开始暂停的按钮
    private View mView;


    private long mMaxRecord;//最佳记录


    private CountTimerCanvas mCountTimerCanvas;//自定义  进度条


    private MediaPlayer mMediaPlayer; //音乐播放


    private PowerManager mPowerManager;//电源管理器
    private PowerManager.WakeLock mWakeLock;//电源管理 锁

    private Animation animation;//按钮  闪动效果
    private View animView;

    /**
     * Single shared instance, created on the first getInstance() call; HomeCountTimeFragment puts
     * it in its pager.
     */
    private static CountTimerFragment countTimerFragment;

    public static CountTimerFragment getInstance() {
        if (countTimerFragment == null)
            countTimerFragment = new CountTimerFragment();
        return countTimerFragment;
    }


    /**
     * Static debounce flag: set by pressed() and cleared by a Timer thread 500 ms later, and
     * onClick ignores taps while it is set.
     */
    private static Boolean hasPressed = false; //是否点击

    private int[] colors = new int[]{0xFFF82116, 0xFFFA6F1B, 0xFFF9CD6D};

    /**
     * Fifteen calorie icons, one of which is shown per finished minute, picked by changeCalorie as
     * minute modulo 15.
     */
    private int[] cokes = new int[]{R.id.coke1, R.id.coke2, R.id.coke3, R.id.coke4, R.id.coke5, R.id.coke6, R.id.coke7, R.id.coke8, R.id.coke9, R.id.coke10, R.id.coke11, R.id.coke12, R.id.coke13, R.id.coke14, R.id.coke15};

    boolean haschange = false;


    @SuppressWarnings("ResourceType")
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built only once, so the service listener, wake lock and animation are set up
        // once even though the pager may call onCreateView again.
        if (mView == null) {

            mView = inflater.inflate(R.layout.fragment_count_timer, null);

            mCountTimerCanvas = (CountTimerCanvas) mView.findViewById(R.id.canvas);
            mCountTimerCanvas.initText("00:00.00");
            mCountTimerCanvas.setInWitchTimer(1);//第几个计时器，这里是计时模式，所以是1
            mCountTimerCanvas.setUpColors(colors);

            mFipImageView = (FlipImageView) mView.findViewById(R.id.btn);
            mFipImageView.setOnClickListener(this);

            mPowerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Lock");
            // One release frees it however often it was acquired.
            mWakeLock.setReferenceCounted(false);

            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.start_button);

            // 按钮动画
            animView = mView.findViewById(R.id.img_start);
            animView.startAnimation(animation);

            initCocke();

            mView.findViewById(R.id.coke_ly).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LocalWebView.class);
                    intent.putExtra("url", "file:///android_asset/web/reference.html");
                    startActivity(intent);
                }
            });

            // Registers this fragment to receive start, tick, finish, cancel and error callbacks
            // from the service.
            CountTimerService.initCountTime(this);
        }

        // A reused View may still be attached to its old container; it must be removed first,
        // because adding a View that already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    private int minute = 0;

    @Override
    public void onTick(long count) {

        // Stored even while hidden, so finish() receives the latest count.
        mCount = count;


        if (!isHidden()) {

            // The record text follows the count only once it reaches the best score loaded in
            // start().
            if (mCount >= mMaxRecord) {
                mCountTimerCanvas.setRecordText(mCount);
            }

            // Whole minutes elapsed: a count of 2.5 × ONE_MINUTE gives m = 2, and because minute
            // remembers the last handled value, the color switch and calorie update run once per
            // new minute.
            int m = (int) (mCount / DateUtil.ONE_MINUTE);

            if (m > minute) {
                minute = m;
                mCountTimerCanvas.switchColor();

                changeCalorie(m);
            }

            // Maps the part of the current minute onto the ring: a count of 1.25 × ONE_MINUTE
            // leaves 0.25 × ONE_MINUTE, giving 90 degrees.
            float degree = (mCount % DateUtil.ONE_MINUTE) * 360.0f / DateUtil.ONE_MINUTE;
            mCountTimerCanvas.setCurrentChange(degree, DateUtil.longToTimeMSs(mCount));
            mCountTimerCanvas.invalidate();
        }
    }

    /**
     * 根据当前进度，更改UI
     */
    private void changeCalorie(int min) {

        ((TextView) mView.findViewById(R.id.cur_coke_count)).setText((min * 10) + "大卡");

        // Minutes 1 to 14 show coke2 to coke15; at minute 15 the slot is 0, so every icon is
        // hidden, one point is added, and coke1 is shown.
        int slot = min % 15;

        if (slot == 0) {

            for (int i = 0; i < 15; i++) {
                mView.findViewById(cokes[i]).setVisibility(View.GONE);
            }

            addPoint();
        }

        mView.findViewById(cokes[slot]).setVisibility(View.VISIBLE);

    }

    /**
     * Clears all icons, the point row and the calorie text back to zero; called at first inflation
     * and after each run.
     */
    private void initCocke() {
        for (int i = 0; i < 15; i++) {
            mView.findViewById(cokes[i]).setVisibility(View.GONE);
        }
        ((LinearLayout) mView.findViewById(R.id.point_ly)).removeAllViews();
        ((TextView) mView.findViewById(R.id.cur_coke_count)).setText("0大卡");
    }

    private void addPoint() {
        ImageView img = new ImageView(getActivity());
        img.setImageResource(R.drawable.img_coke_point);
        ((LinearLayout) mView.findViewById(R.id.point_ly)).addView(img);
    }


    /**
     * hasPasue is cleared here. While the service is counting, the wake lock keeps the screen on;
     * otherwise it is acquired and released at once, so it ends up not held.
     */
    @Override
    public void onResume() {
        super.onResume();
        hasPasue = false;
        if (CountTimerService.getInstance() != null && CountTimerService.getInstance().countIsRunning()) {
            mWakeLock.acquire(); // 电源管理 锁  运行
        } else {
            mWakeLock.acquire(); // 电源管理 锁  运行
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    /**
     * True between onPause and onResume; finish() then sends a broadcast instead of opening
     * ShareActivity.
     */
    private boolean hasPasue = false;

    @Override
    public void onPause() {
        super.onPause();
        hasPasue = true;
        // Without this, a fragment in the background would keep the screen on.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    public void onFinish() {
        finish(mCount);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private long mCount;

    /**
     * 计时结束时的处理，播放音乐，刷新UI，更新最佳数据
     */
    private void finish(long count) {

        // Only runs of at least TEN_SENCOND are saved and shared; shorter ones get just the
        // dialog.
        PrizeControl.check(count);

        if (count >= DateUtil.TEN_SENCOND) {
            if (hasPasue) {
                FinishBroadcastReceiver.sendBroadcast(getActivity(), count, false, 0L);
            } else {
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                intent.putExtra("grade", count);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_translate_top, R.anim.out_translate_top);
            }
            DataHelper.saveRecord(count);
        } else {
            new AlertDialog.Builder(getActivity()).setMessage("亲，还能再虚点儿吗？来条士力架吧！").setPositiveButton("再撑一次", null).show();
        }

        initCocke();


        // Flips the button back, pairing with the toggle in start().
        mFipImageView.toggleFlip();

        mCountTimerCanvas.showRecord(-1L);
        mCountTimerCanvas.setBeginTextVisibility(true);

        if (SettingHelper.getInstance(getActivity()).hasSoundTip()) {
            // The previous player is released before a new one is created, so only one is held.
            if (mMediaPlayer != null) mMediaPlayer.release();
            mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.end);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.start();
        }

        mCountTimerCanvas.setCurrentChange(0, "00:00.00");

        mCountTimerCanvas.resetPaint();
        mCountTimerCanvas.invalidate();

        animView.setVisibility(View.VISIBLE);

        animView.startAnimation(animation);

        // Zeroing mCount and minute lets the next run's first minute trigger changeCalorie again.
        mCount = 0;

        minute = 0;

        // Acquiring before releasing means the lock is left not held whether or not it was held
        // before.
        mWakeLock.acquire();
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }


    }

    @Override
    public void onCancel() {
        finish(mCount);
    }


    /**
     * Starts a 500 ms window on a background Timer during which further taps are ignored.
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

    @Override
    public void onClick(View v) {

        if (!hasPressed) {
            pressed();

            // A missing service instance counts as not running, so the tap asks the service to
            // start.
            if (CountTimerService.getInstance() != null && CountTimerService.getInstance().countIsRunning()) {
                CountTimerService.stopCountTime();
            } else {
                CountTimerService.startCountTime();
            }
        }
    }

    @Override
    public void error(String error) {
        showToast(error);
    }

    @Override
    public void start(long max) {

        // Keeps the screen on for the whole count, until onPause or finish() releases it.
        mWakeLock.acquire();

        mFipImageView.toggleFlip();

        // The best score is read once per run; onTick compares every tick against it.
        mMaxRecord = DataHelper.getMaxScore();

        // 取消动画
        animView.clearAnimation();
        animView.setVisibility(View.GONE);

        // 显示圆圈
        mCountTimerCanvas.showPaint();
        mCountTimerCanvas.showRecord(mMaxRecord);
        mCountTimerCanvas.setBeginTextVisibility(false);

        if (SettingHelper.getInstance(getActivity()).hasSoundTip()) {
            if (mMediaPlayer != null) mMediaPlayer.release();
            mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.start);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.start();
        }

        // Sends one analytics event per started run.
        MobclickAgent.onEvent(getActivity(), "count");
    }
}
