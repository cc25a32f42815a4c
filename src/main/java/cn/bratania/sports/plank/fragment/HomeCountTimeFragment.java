/*
 * Hosts two tabs, the count-up timer and the challenge countdown, in a ViewPager, and shows a
 * short-lived tip banner about the user's plank plan. init() builds the pager, registers mHandler
 * with UIEvent so other components can post messages 5, 6 and 7, and starts CountTimerService.
 * Plan tips come from firstInJuage, which refreshes the plan from the server when online and
 * logged in and in every path ends in firstInJuageLocal. item holds a tab switch requested before
 * the pager exists, and onDestroyView unregisters the handler.
 */
package cn.bratania.sports.plank.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.RankActivity;
import cn.bratania.sports.plank.adapter.ViewPagerAdapter;
import cn.bratania.sports.plank.apis.GetExerciseApi;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.controllers.PlanConfig;
import cn.bratania.sports.plank.controllers.SharedPreferencesHelper;
import cn.bratania.sports.plank.controllers.TipConfigHelper;
import cn.bratania.sports.plank.dao.ResultExercise;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.ExerciseInfo;
import cn.bratania.sports.plank.service.CountTimerService;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.DeviceUtils;
import cn.bratania.sports.plank.utils.DialogHelper;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;
import cn.bratania.sports.plank.utils.ExerciseResult;
import cn.bratania.sports.plank.utils.UIEvent;
import cn.bratania.sports.plank.view.PagerSlidingTabStrip;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeCountTimeFragment extends BaseFragment {

    private List<Fragment> fragments;
    private ViewPager pager;
    private ViewPagerAdapter adapter;
    private PagerSlidingTabStrip tabs;
    private List<String> title;


    private View mView;

    private SharedPreferences userPlanShared;

    private View tipViewLy;
    private TextView tipView;
    private ImageView rank;

    /**
     * Tab index applied in init(); message 6 sets it to 1 when the pager is not built yet.
     */
    private int item = 0;

    /**
     * Dispatches UIEvent messages by their what code.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //检查是否已经运动，如果任务没有完成，提示 距离完成任务还剩下多少组及各多少秒
                case 5:
                    juageHasStart();
                    break;
                //切换到挑战页；页面尚未建好时，先记下要显示的页
                case 6:
                    if (pager != null && adapter != null && adapter.getCount() > 0) {
                        toCountDownFragment();
                    } else {
                        item = 1;
                    }
                    break;
                // Re-runs the local plan check, for example after the plan has changed.
                case 7:
                    firstInJuageLocal();
                    break;
                default:
                    break;
            }
        }
    };

    private void toCountDownFragment() {
        pager.setCurrentItem(1);
    }

    private void juageHasStart() {
        ExerciseResult result = ExerciseIntensityUtil.getInstance().getExerciseResult();
        // The tip appears only while sets remain: with 1 of 3 sets done it reports 1 done and 2
        // left, each lasting today's set time.
        if (result != null && result.getHasCount() < result.getToDayCount()) {

            String message = "您已经完成" + result.getHasCount() + "组任务，还剩"
                    + (result.getToDayCount() - result.getHasCount()) + "组各"
                    + DateUtil.longToTimeString(result.getToDayTime());
            showTip(message);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.e("start HomeCountTimeFragment onCreateView()");
        // A new view is inflated each time, so init() rebuilds the pager and adapter on every
        // call.
        mView = inflater.inflate(R.layout.fragment_home_counttime, null);
        init();
        return mView;
    }

    private void init() {

        userPlanShared = getActivity().getSharedPreferences("user_plan", Activity.MODE_PRIVATE);

        tabs = (PagerSlidingTabStrip) mView.findViewById(R.id.tabs);

        pager = (ViewPager) mView.findViewById(R.id.pager);

        title = new ArrayList<>();
        title.add("计时");
        title.add("挑战");

        fragments = new ArrayList<>();

        // Shared instances, so each rebuilt adapter gets the same fragment objects back, and
        // CountTimerFragment reuses its already inflated view.
        fragments.add(CountTimerFragment.getInstance());
        fragments.add(CountDownTimerFragment.getInstance());

        adapter = new ViewPagerAdapter(getChildFragmentManager(), title,
                fragments);

        pager.setAdapter(adapter);

        // Keeps both pages alive, so the timer page is not destroyed while the challenge tab is
        // shown.
        pager.setOffscreenPageLimit(2);

        tabs.setViewPager(pager);

        // Applies any tab switch that message 6 requested before the pager existed.
        pager.setCurrentItem(item);

        tipViewLy = mView.findViewById(R.id.tip_view_ly);

        tipView = (TextView) mView.findViewById(R.id.tip_view);

        rank = (ImageView) mView.findViewById(R.id.rank);

        rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ranking screen opens only with a network connection.
                if (!DeviceUtils.isNetworkConnected(getActivity())) {
                    showToast("网络连接不正常，请检查网络");
                } else {
                    startActivity(new Intent(getActivity(), RankActivity.class));
                }

            }
        });


        firstInJuage();
        // Registered after the first tip check; removed in onDestroyView.
        UIEvent.getInstance().register(mHandler);

        if (SharedPreferencesHelper.getInstance().showScoreCount()) {
            DialogHelper.showGradeDialog(getActivity());
        }
        // Started here so that CountTimerService.getInstance() can return the service the timer
        // fragment checks on each tap.
        CountTimerService.startService();

    }

    private void firstInJuageLocal() {
        ExerciseResult er = ExerciseIntensityUtil.getInstance().getExerciseResult();
        // No plan: a first-time user gets the setup tip, and otherwise the join reminder appears
        // only while TipConfigHelper counts fewer than 3 tips today.
        if (er == null) {
            // juage first launch
            if (SharedPreferencesHelper.getInstance().tipIsFirst()) {
                showTip("快去右上角定制plank训练计划");
            } else {
                if (TipConfigHelper.getInstance().toDayTipCount() < 3) {
                    showTip("您还没加入Plank训练计划，快来试试!");
                }
            }
        } else if (er.getHasCount() < er.getToDayCount() && !PlanConfig.getInstance(getActivity()).hasFinish()) {
            String tip = "第" + er.getTheDay() + "天任务:" + er.getToDayCount() + "组各" + DateUtil.longToTimeString(er.getToDayTime());
            showTip(tip);
        }
    }

    private void firstInJuage() {
        // Offline or logged-out users skip the server and go straight to the saved plan.
        if (!DeviceUtils.isNetworkConnected(getActivity()) || !LoginManager.getInstance().isLogin()) {
            firstInJuageLocal();
        } else {
            new GetExerciseApi(new OnTaskListener() {

                @Override
                public void success(Object result) {
                    if (result instanceof ResultExercise) {
                        ExerciseInfo ei = ((ResultExercise) result).getExerciseInfo();
                        // Multiplying by 1000L does the arithmetic in long, so a large start value
                        // cannot overflow int.
                        ExerciseIntensityUtil.getInstance().save(ei.getType(), ei.getStartTime() * 1000L);
                    }
                    // Runs even when the result is of another type, so a tip check always follows
                    // the request.
                    firstInJuageLocal();
                }

                @Override
                public void error(Object errorCode) {
                    firstInJuageLocal();
                }
            }).httpGet("http://community.example/index.php?m=plank&c=21days&a=getplan&openid=" + LoginManager.getInstance().getCurUserInfo().getOpenId());
        }
    }

    private void showTip(String message) {
        // Taken once: after the screen has closed, getActivity() is null when the task runs.
        final Activity activity = getActivity();
        // The banner fades in now and is hidden after 4000 ms.
        tipView.setText(message);
        tipViewLy.setVisibility(View.VISIBLE);
        tipViewLy.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.tip_alpha_show));
        Timer tExit = new Timer();
        tExit.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on a background thread, so the view changes are posted to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tipViewLy.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.tip_alpha_hide));
                        tipViewLy.setVisibility(View.GONE);
                    }
                });
                // Ends the Timer's thread after its single task.
                tExit.cancel();

            }
        }, 4000);
    }

    @Override
    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A flag set elsewhere switches to the challenge tab once and is then cleared, so later
        // resumes keep the current tab.
        if (MainApplication.fromPlanWebView) {
            pager.setCurrentItem(1);
            MainApplication.fromPlanWebView = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops UIEvent from delivering messages that would reach views no longer on screen.
        UIEvent.getInstance().remove(mHandler);
    }
}
