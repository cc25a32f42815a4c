/*
 * Runs the app's main screen: a four-tab pager (timer, challenge, statistics, community), a header
 * with profile and rank buttons, and a tip banner near the top. On creation it builds the pager
 * and registers mHandler with UIEvent, so messages 5, 6 and 7 can show a tip or switch pages. It
 * then chooses a training tip. When the user is online and logged in, it first refreshes the saved
 * plan from the server. The back key uses a two-press scheme: the second press finishes the
 * activity, or only moves the task to the back while CountTimerService reports a running timer.
 */
package cn.bratania.sports.plank.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.adapter.ViewPagerAdapter;
import cn.bratania.sports.plank.apis.GetExerciseApi;
import cn.bratania.sports.plank.controllers.PlanConfig;
import cn.bratania.sports.plank.controllers.SharedPreferencesHelper;
import cn.bratania.sports.plank.controllers.TipConfigHelper;
import cn.bratania.sports.plank.dao.ResultExercise;
import cn.bratania.sports.plank.fragment.BBSFragment;
import cn.bratania.sports.plank.fragment.CountDownTimerFragment;
import cn.bratania.sports.plank.fragment.CountTimerFragment;
import cn.bratania.sports.plank.fragment.MyRecordsFragment;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.ExerciseInfo;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.service.AyncDataService;
import cn.bratania.sports.plank.service.CountTimerService;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.DeviceUtils;
import cn.bratania.sports.plank.utils.DialogHelper;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;
import cn.bratania.sports.plank.utils.ExerciseResult;
import cn.bratania.sports.plank.utils.UIEvent;
import cn.bratania.sports.plank.view.PagerSlidingTabStrip;

import com.lidroid.xutils.util.LogUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseFragmentActivity implements OnClickListener {
    
    private PagerSlidingTabStrip tabs;// 实例化黄条
    private ViewPager pager;// 实例化ViewPager
    private ViewPagerAdapter adapter;// 实例化pager适配器
    private List<String> title;// 标题
    private List<Fragment> fragments;// Fragment集合
    /**
     * Built lazily by initDialog and then reused; showPop toggles it between shown and cancelled.
     */
    private Dialog popupDialog;
    
    private View tipViewLy;
    private TextView tipView;
    
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 5:
                juageHasStart();
                break;
            case 6:
                // While the pager or adapter is not ready, the request is only stored as item 1,
                // the index onCreate passes to setCurrentItem; otherwise the challenge tab is
                // selected at once.
                if (pager == null || adapter == null || adapter.getCount() <= 0) {
                    item = 1;
                }else {
                    toCountDownFragment();
                }
                break;
            case 7:
                firstInJuageLocal();
                break;
            }
        }
    };
    
    
    /**
     * Index 1 is CountDownTimerFragment, the second entry added to fragments in onCreate.
     */
    private void toCountDownFragment(){
        pager.setCurrentItem(1);
    }
    
    /**
     * Shows a tip only while today's plan has groups left. For example, hasCount 1 and toDayCount
     * 3 gives "completed 1 groups, 2 remaining", each lasting toDayTime as formatted by DateUtil.
     */
    private void juageHasStart(){
        ExerciseResult er = ExerciseIntensityUtil.getInstance().getExerciseResult();
        if (er != null && er.getHasCount() < er.getToDayCount()) {
            String tip = "您已经完成"+er.getHasCount()+"组任务，还剩"+(er.getToDayCount()-er.getHasCount())+"组各"+DateUtil.longToTimeString(er.getToDayTime());
            showTip(tip);
        }
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);// 获取控件tabs
        pager = (ViewPager) findViewById(R.id.pager);// 获取控件pager
        // 实例化标题
        title = new ArrayList<String>();
        // Titles and fragments are added in the same order, so the tab at position n is labelled
        // by title n.
        title.add("计时");
        title.add("挑战");
        title.add("统计");
        title.add("社区");
        // 实例化fragment
        fragments = new LinkedList<Fragment>();
        fragments.add(CountTimerFragment.getInstance());
        fragments.add(CountDownTimerFragment.getInstance());
        fragments.add(MyRecordsFragment.getInstance());
        fragments.add(BBSFragment.newInstance());

        // 实例化adapter
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), title, fragments);
        // 给ViewPager设置适配器
        pager.setAdapter(adapter);
        // ViewPager要加载的页面的数量。
        pager.setOffscreenPageLimit(4);
        // 设置ViewPager
        tabs.setViewPager(pager);

        LogUtils.d("设置item");
        // item starts at 0, the timer tab.
        pager.setCurrentItem(item);
        
        findViewById(R.id.more).setOnClickListener(this);
        findViewById(R.id.rank).setOnClickListener(this);
        
        tipViewLy = (View) findViewById(R.id.tip_view_ly);
        tipView = (TextView) findViewById(R.id.tip_view);
        
        UmengUpdateAgent.update(this);
        
        
        // Decides the opening tip, possibly after a server round trip; see firstInJuage.
        firstInJuage();
        UIEvent.getInstance().register(mHandler);
        
        if (SharedPreferencesHelper.getInstance().showScoreCount()) {
            DialogHelper.showGradeDialog(this);
        }
        
        CountTimerService.startService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
    
    /**
     * initDialog runs on every call, so the login/logout label is refreshed before the dialog is
     * shown.
     */
    private void showPop() {
        initDialog();
        if (popupDialog.isShowing()) {
            popupDialog.cancel();
        } else {
            popupDialog.show();
        }
    }
    
    @SuppressLint("InflateParams")
    private Dialog initDialog(){
        // The views and listeners are created only once. Each listener cancels the dialog before
        // acting.
        if (popupDialog == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.dialog_overflow, null);
            v.findViewById(R.id.fq).setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    popupDialog.cancel();
                    FeedbackAgent agent = new FeedbackAgent(MainActivity.this);
                    agent.sync();
                    agent.startFeedbackActivity();
                }
            });
            
            v.findViewById(R.id.help).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupDialog.cancel();
                    if (!DeviceUtils.isNetworkConnected(MainActivity.this)) {
                        showToast("网络连接不正常，请检查网络");
                    } else {
                        Intent intent = new Intent(MainActivity.this, LocalWebView.class);

                        intent.putExtra("url", "http://docs.example/");
                        startActivity(intent);
                    }

                }
            });
            // plan
            v.findViewById(R.id.plan).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupDialog.cancel();
                    if (!DeviceUtils.isNetworkConnected(MainActivity.this)) {
                        showToast("网络连接不正常，请检查网络");
                    } else {
                        // The openid value is the logged-in user's open id, or "0" when nobody is
                        // logged in.
                        String url = "http://community.example/index.php?m=plank&c=read&tid=2&fid=2&openid=";
                        if (LoginManager.getInstance().isLogin()) {
                            url += LoginManager.getInstance().getCurUserInfo().getOpenId();
                        } else {
                            url += "0";
                        }
                        startActivity(new Intent(MainActivity.this, PlanWebView.class).putExtra("url", url));
                    }

                }
            });

            v.findViewById(R.id.logout).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupDialog.cancel();
                    // One entry serves both actions: when logged in it logs out and clears local
                    // score data through DataHelper.clearAll; otherwise it opens LoginActivity.
                    // The label set below matches this choice.
                    if (LoginManager.getInstance().isLogin()) {
                        LoginManager.getInstance().logout();
                        DataHelper.clearAll();
                        Toast.makeText(MainActivity.this, "成功退出登录", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    }

                }
            });

            popupDialog = new Dialog(this);
            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            popupDialog.setContentView(v);

            // Anchors the dialog at the top right, moved right by header_menu_gap and down by
            // header_height.
            WindowManager.LayoutParams wmlp = popupDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
            wmlp.x += getResources().getDimension(R.dimen.header_menu_gap);
            wmlp.y += getResources().getDimension(R.dimen.header_height);

            popupDialog.getWindow().setAttributes(wmlp);
        }

        // Runs on every call, not only at creation, so the label follows login changes made
        // elsewhere.
        TextView logout = (TextView) popupDialog.findViewById(R.id.logout);
        if (LoginManager.getInstance().isLogin()) {
            logout.setText("注销");
        } else {
            logout.setText("登录");
        }
        return popupDialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.more:
            startActivity(new Intent(this, UserCenter.class));
            break;
        case R.id.rank:
            // Ranking needs a network connection first, then a login; a user who is not logged in
            // is sent to LoginActivity.
            if (!DeviceUtils.isNetworkConnected(this)) {
                showToast("网络连接不正常，请检查网络");
            } else {
                if (LoginManager.getInstance().isLogin()) {
                    startActivity(new Intent(this, RankActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
            }

            break;

        default:
            break;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Starts the data service each time the activity returns to the foreground.
        AyncDataService.startService();
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exitBy2Click();
        }
        return false;
    }
    /**
     * Static, so it is shared by all instances. It stays true for two seconds after a first back
     * press.
     */
    private static boolean isExit = false;
    /**
     * Page index that onCreate opens on; handler message 6 sets it to 1 when the pager is not
     * ready.
     */
    private int item = 0;
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true; // 准备退出
            // 判断计时器是否启动
            if (CountTimerService.getInstance() != null && CountTimerService.getInstance().countIsRunning()) {
                showToast("计时模式已启动，再按一次隐藏到后台");
            }else if (CountTimerService.getInstance() != null && CountTimerService.getInstance().countDownIsRunning()) {
                showToast("倒计时模式已启动，再按一次隐藏到后台");
            }else{
                showToast("再按一次退出程序");
            }
            // The task clears the flag after 2000 ms, then cancels its own Timer so the timer
            // thread ends.
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    tExit.cancel();
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            // Second press inside the window: if any timer is running the activity stays alive in
            // the background, otherwise it finishes.
            if (CountTimerService.getInstance() != null && CountTimerService.getInstance().isRunning()) {
                moveTaskToBack(true);
            }else {
                finish();
            }
            
        }
    }
    
    /**
     * Three outcomes. With no plan, it shows the first-launch hint, or, while fewer than 3 tips
     * have appeared today, an invitation. With groups left and PlanConfig not finished, it shows
     * today's task, e.g. day 5 with 3 groups gives "Day 5 task: 3 groups each …". Otherwise it
     * shows nothing.
     */
    private void firstInJuageLocal(){
        ExerciseResult er = ExerciseIntensityUtil.getInstance().getExerciseResult();
        if (er == null) {
            // juage first launch
            if (SharedPreferencesHelper.getInstance().tipIsFirst()) {
                showTip("快去右上角定制plank训练计划");
            }else {
                if(TipConfigHelper.getInstance().toDayTipCount()<3){
                    showTip("您还没加入Plank训练计划，快来试试!");
                }
            }
        }else if (er.getHasCount() < er.getToDayCount() && !PlanConfig.getInstance(this).hasFinish()) {
            String tip = "第"+er.getTheDay()+"天任务:"+er.getToDayCount()+"组各"+DateUtil.longToTimeString(er.getToDayTime());
            showTip(tip);
        }
    }
    
    /**
     * Offline or logged-out users go straight to the local check. Otherwise the server plan is
     * fetched and saved first, and firstInJuageLocal runs on both success and error, so a tip
     * decision is always made.
     */
    private void firstInJuage(){
        if (!DeviceUtils.isNetworkConnected(this)) {
            firstInJuageLocal();
        }else {
            if (!LoginManager.getInstance().isLogin()) {
                firstInJuageLocal();
            }else {
                new GetExerciseApi(new OnTaskListener() {
                    
                    @Override
                    public void success(Object result) {
                        if (result instanceof ResultExercise) {
                            ResultExercise re =  (ResultExercise) result;
                            ExerciseInfo ei = re.getExerciseInfo();
                            // The server gives seconds; multiplying by the long 1000L yields
                            // milliseconds without int overflow, e.g. 1,500,000,000 s becomes
                            // 1,500,000,000,000 ms.
                            long startTime = ei.getStartTime()*1000L;
                            String type = ei.getType();
                            ExerciseIntensityUtil.getInstance().save(type, startTime);
                        }
                        firstInJuageLocal();
                    }
                    
                    @Override
                    public void error(Object errorCode) {
                        firstInJuageLocal();
                    }
                }).httpGet("http://community.example/index.php?m=plank&c=21days&a=getplan&openid="+LoginManager.getInstance().getCurUserInfo().getOpenId());
            }
        }
    }
    
    /**
     * Each call creates its own Timer. The hide step is posted through runOnUiThread because
     * TimerTask runs on the timer's background thread. The timer cancels itself after its single
     * run.
     */
    private void showTip(String tipStr){
        tipView.setText(tipStr);
        tipViewLy.setVisibility(View.VISIBLE);
        tipViewLy.startAnimation(AnimationUtils.loadAnimation(this, R.anim.tip_alpha_show));
        Timer hideTipTimer = new Timer();
        hideTipTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        tipViewLy.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.tip_alpha_hide));
                        tipViewLy.setVisibility(View.GONE);
                    }
                });
                hideTipTimer.cancel();
                
            }
        }, 4000); // 4秒后隐藏提示
    }
    
    /**
     * Short toast used by the network, exit and rank messages; subclasses may override it.
     */
    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler added in onCreate, so UIEvent no longer delivers messages to
        // this finished activity.
        UIEvent.getInstance().remove(mHandler);
    }
    
}
