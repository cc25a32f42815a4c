/*
 * Hosts the main screen: four fragment tabs whose selection follows a radio group, plus the
 * handling of push-notification payloads. onCreate registers a receiver that re-applies push
 * registration, starts the push service, dispatches any payload in the launching intent through
 * xgDispatch, and builds the tabs. It then loads the user's plan into shared preferences and the
 * application object. Later intents reach onNewIntent, which dispatches payloads the same way and
 * can return to the first tab. For showtype 1, xgDispatch fetches a post's detail, opens the
 * detail screen with it and selects the third tab. The back key must be pressed twice within two
 * seconds to finish.
 */
package cn.bratania.sports.plank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.bratania.sports.plank.activitys.BaseFragmentActivity;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.common.network.MyAsyncHttpClient;
import cn.bratania.sports.plank.fragment.BBSFragment;
import cn.bratania.sports.plank.fragment.HomeCountTimeFragment;
import cn.bratania.sports.plank.fragment.MyRecordsFragment;
import cn.bratania.sports.plank.fragment.UserCenterFragment;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.maopao.MaopaoDetailActivity_;
import cn.bratania.sports.plank.model.AccountInfo;
import cn.bratania.sports.plank.model.Maopao;
import cn.bratania.sports.plank.score.PlankApiHelper;
import cn.bratania.sports.plank.score.XGPushHelper;
import cn.bratania.sports.plank.service.AyncDataService;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;
import cn.bratania.sports.plank.utils.ExerciseResult;
import cn.bratania.sports.plank.utils.DeviceUtils;
import cn.bratania.sports.plank.utils.ToastEx;

import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能： 主界面TAB
 */
public class MainTabActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Detail endpoint template; xgDispatch fills %s with the payload's tweet id.
     */
    final String MAOPAO_DETAIL = "http://community.example/api/tweet/%s/detail";
    /**
     * Action of the broadcast that makes mUpdatePushReceiver call updateNotifyService again.
     */
    public static final String BroadcastPushStyle = "PushClickBroadcast";
    /**
     * Extras of the launching intent. Any non-null value makes initView open the third tab, and it
     * becomes that tab's fragment arguments.
     */
    private Bundle bundle;
    private FragmentTabHost mTabHost;
    private RadioGroup group;
    public Intent pushIntent;
    public SharedPreferences userPlanShared;
    public MainApplication mainApplication;
    // 定义数组来存放Fragment界面
    private Class fragmentArray[] = {HomeCountTimeFragment.class,
            MyRecordsFragment.class, BBSFragment.class, UserCenterFragment.class};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_layout);
        // Paired with the false set in onDestroy.
        MainApplication.setMainActivityState(true);
        IntentFilter intentFilter = new IntentFilter(
                MainTabActivity.BroadcastPushStyle);
        // Registered first, so a broadcast of this action re-runs updateNotifyService while the
        // activity exists; onDestroy unregisters the receiver.
        registerReceiver(mUpdatePushReceiver, intentFilter);
        Context context = this.getApplicationContext();
        Intent service = new Intent(context, XGPushService.class);
        context.startService(service);
        updateNotifyService();
        // Read before initView, which decides the starting tab from it.
        bundle = getIntent().getExtras();
        if (getIntent().getStringExtra("messageCustomContent") != null) {
            String messageCustomContent = getIntent().getStringExtra(
                    "messageCustomContent");
            Log.e("MainTab", "messageCustomContent = " + messageCustomContent);
            if (messageCustomContent != null
                    && messageCustomContent.length() != 0) {
                // Any exception from parsing or dispatch is caught and printed, so the tabs still
                // get built.
                try {
                    Map<String, Object> data = XGPushHelper
                            .parseXGPush(messageCustomContent);
                    // A payload of no known kind still opens the tabs.
                    if (data != null) {
                        xgDispatch(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        initView();
        // Both fields must be assigned before initUserPlanInfo, because its success callback
        // writes into both.
        mainApplication = (MainApplication) getApplication();
        userPlanShared = getSharedPreferences("user_plan", MODE_PRIVATE);
        initUserPlanInfo();
        AyncDataService.startService();
    }

    /**
     * Does nothing when offline or when no logged-in user has a non-empty uid. On success the plan
     * type and the start value, scaled by 1000, go to ExerciseIntensityUtil. Today's count and
     * time are stored under the user_plan keys, and the time is also copied to mainApplication.
     * Errors are only logged.
     */
    public void initUserPlanInfo() {
        if (DeviceUtils.isNetworkConnected(this)) {
            String uid = "";
            if (LoginManager.getInstance().getCurUserInfo() != null) {
                uid = LoginManager.getInstance().getCurUserInfo().uid;
            }
            if (uid != null && !TextUtils.isEmpty(uid)) {
                PlankApiHelper.loadUserPlan(uid, new OnTaskListener() {
                    @Override
                    public void success(Object object) {
                        Map<String, Object> mapObject = (Map<String, Object>) object;
                        String type = (String) mapObject.get("type");
                        Long start = (Long) mapObject.get("start");
                        ExerciseIntensityUtil exerciseIntensityUtil = new ExerciseIntensityUtil(true);
                        ExerciseResult exerciseResult = exerciseIntensityUtil.getExerciseResult(type, start * 1000);

                        int user_plan_maxcount = exerciseResult.getToDayCount();
                        long user_plan_maxtime = exerciseResult.getToDayTime();

                        SharedPreferences.Editor editor = userPlanShared.edit();
                        editor.putString("user_plan_style", type);
                        editor.putInt("user_plan_maxcount", user_plan_maxcount);
                        editor.putLong("user_plan_maxtime", user_plan_maxtime);

                        mainApplication.user_plan_maxtime = user_plan_maxtime;

                        // commit writes synchronously, so the log lines below read back the stored
                        // values.
                        editor.commit();

                        Log.e("MainTab", "user_plan_style = " + userPlanShared.getString("user_plan_style", ""));
                        Log.e("MainTab", "user_plan_maxcount = " + userPlanShared.getInt("user_plan_maxcount", 0));
                        Log.e("MainTab", "user_plan_maxtime = " + userPlanShared.getLong("user_plan_maxtime", 0));
                    }

                    @Override
                    public void error(Object object) {
                        Log.e("MainTab", object + "");
                    }
                });
            }

        }
    }

    /**
     * Set in initView when the launching intent carried extras; it picks the third tab as the
     * starting one.
     */
    private boolean isMaoPao = false;

    /**
     * 初始化组件
     */
    private void initView() {
        // 实例化TabHost对象，得到TabHost
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Tab contents are shown in R.id.realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        group = (RadioGroup) this.findViewById(R.id.main_radioGroup);
        group.setOnCheckedChangeListener(this);

        // 得到fragment的个数
        int count = fragmentArray.length;

        // Tab tags are the indices as strings. Only the third tab gets arguments: the launch
        // extras if there are any, otherwise a new bundle with mType set to time.
        for (int i = 0; i < count; i++) {
            // 为每一个Tab设置文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec("" + i).setIndicator(
                    "" + i);
            if (i == 2) {
                if (bundle == null) {
                    bundle = new Bundle();
                    bundle.putSerializable("mType", "time");
                } else {
                    isMaoPao = true;
                }
                if (bundle != null && bundle.get("") != null) {
                    isMaoPao = true;
                }
                mTabHost.addTab(tabSpec, fragmentArray[i], bundle);
            } else {
                mTabHost.addTab(tabSpec, fragmentArray[i], null);
            }

        }
        // Checking the radio button also fires onCheckedChanged, which selects the same tab again.
        if (isMaoPao) {
            mTabHost.setCurrentTab(2);
            group.check(R.id.mp_radio);
        } else {
            // 设置第一个tab 为默认的fragment
            mTabHost.setCurrentTab(0);
            group.check(R.id.first);
        }
        // Binds push to the user once the tabs exist.
        startPushService(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents with a non-zero showtype extra are parsed. A payload that parses to null
        // returns early and skips the fromPlanWebView step below.
        if (intent.getIntExtra("showtype", 0) != 0) {
            String messageCustomContent = intent
                    .getStringExtra("messageCustomContent");
            if (messageCustomContent != null
                    && messageCustomContent.length() != 0) {
                try {
                    Map<String, Object> data = XGPushHelper
                            .parseXGPush(messageCustomContent);
                    if (data == null) {
                        return;
                    }
                    xgDispatch(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // On return from the plan web view the first tab is selected, and the new intent's extras
        // are merged into the stored intent so getIntent sees them.
        if (MainApplication.fromPlanWebView) {
            group.check(R.id.first);
            mTabHost.setCurrentTab(0);
            getIntent().putExtras(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void xgDispatch(Map<String, Object> data) {
        // The map values are cast directly. The map must hold an Integer showtype, and for case 1
        // also a String tweetid and an Integer index; other showtype values do nothing.
        final int showtype = (Integer) data.get("showtype");
        Log.e("MainTab", "showtype = " + showtype);
        switch (showtype) {
            case 1: {
                final String tweetid = (String) data.get("tweetid");
                final int index = (Integer) data.get("index");
                AsyncHttpClient client = MyAsyncHttpClient
                        .createMaoPaoClient(this);
                String url = String.format(MAOPAO_DETAIL, tweetid);
                // Only the first element of the response's data array is used, and a JSON error is
                // printed with no screen opened. Failures only go to the superclass handler.
                JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            JSONArray jsonArray = response
                                    .getJSONArray("data");
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            Maopao.MaopaoObject maopao = new Maopao.MaopaoObject(jsonObject);
                            Intent intent = new Intent(MainTabActivity.this,
                                    MaopaoDetailActivity_.class);
                            intent.putExtra("index", index);
                            intent.putExtra("mMaopaoObject", maopao);
                            // The detail screen is opened for a result, with request code 100.
                            startActivityForResult(intent, 100);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                };
                client.get(url, jsonHttpResponseHandler);
                // The tab is switched at once, without waiting for the response. From onCreate,
                // before initView, initView picks the tab instead.
                if (group != null) group.check(R.id.mp_radio);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, undoing the registration made in onCreate.
        unregisterReceiver(mUpdatePushReceiver);
        super.onDestroy();
        MainApplication.setMainActivityState(false);
    }

    /**
     * Registers push under the current user's global_key when the account wants pushes, otherwise
     * unregisters. It runs in onCreate and on each PushClickBroadcast.
     */
    void updateNotifyService() {
        boolean needPush = AccountInfo.getNeedPush(this);
        if (needPush) {
            String globalKey = MainApplication.sUserObject.global_key;
            XGPushManager.registerPush(this, globalKey);
        } else {
            XGPushManager.unregisterPush(this);
        }
    }

    /**
     * 上次按返回键的时间
     */
    private long exitTime = 0;

    /**
     * Called when a RadioButton that has been selected in the group. If the
     * radio button that changed in state is in this group.
     *
     * @param group     The group in which the checked radio button has changed.
     * @param checkedId The unique identifier of the newly checked radio button.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Selects the tab at the same child index as the checked button, so the radio buttons must
        // be in fragmentArray order.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (checkedId == group.getChildAt(i).getId()) {

                mTabHost.setCurrentTab(i);
                break;
            }
        }

    }

    private BroadcastReceiver mUpdatePushReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            updateNotifyService();
        }
    };

    /**
     * A back press more than 2000 ms after the last prompt shows the prompt again and restarts the
     * window; a press within the window finishes the activity. Presses at 10000 and 11500 ms
     * finish it, while presses at 10000 and 12500 ms only prompt twice. Back is always consumed;
     * other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOK = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastEx.showShort(this, "再按一次返回键退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            isOK = true;
        } else {
            isOK = super.onKeyDown(keyCode, event);
        }
        return isOK;
    }

    /**
     * Acts only while the push_tip setting is true, which is also the default when it is unset. It
     * then binds push to the logged-in user's uid if the account wants pushes, and otherwise
     * unregisters; results are only logged.
     */
    public static void startPushService(Context context) {
        boolean needPush = AccountInfo.getNeedPush(context);
        SharedPreferences sh = context.getSharedPreferences("setting.conf", Context.MODE_PRIVATE);
        if (sh.getBoolean("push_tip", true)) {
            if (needPush && LoginManager.getInstance().isLogin()) {
                String uid = LoginManager.getInstance().getCurUserInfo().uid;
                LogUtils.e("绑定" + uid);
                XGPushManager.registerPush(context, uid, new XGIOperateCallback() {

                    @Override
                    public void onSuccess(Object data, int flag) {
                        LogUtils.e("绑定成功");
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        LogUtils.e("绑定失败" + msg);
                    }

                });
            } else {
                XGPushManager.unregisterPush(context);
                LogUtils.e("不绑定");
            }
        }
    }
}
