/*
 * Shows the user center screen: a header with avatar and nickname that follows the login state,
 * and a menu whose items open posts, plan, prize, about, video, feedback and settings, or copy a
 * group number. onCreate starts a background looper thread whose RefreshHandler is published on
 * MainApplication, so any code holding that handler can send it message 7. That handler redraws
 * the header through setLogin, which hops to the UI thread, then downloads all records and stores
 * them through DataHelper. onCreateView relies on onCreate having created the refresh thread and
 * replaces it if it has ended, while onDestroy quits the looper and unpublishes the handler.
 */
package cn.bratania.sports.plank.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.LocalWebView;
import cn.bratania.sports.plank.activitys.LoginActivity;
import cn.bratania.sports.plank.activitys.PlanWebView;
import cn.bratania.sports.plank.activitys.Setting;
import cn.bratania.sports.plank.activitys.UserPostsList;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.cache.ImageLoaderOptions;
import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.score.PlankApiHelper;
import cn.bratania.sports.plank.user.UserDetailActivity_;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.DeviceUtils;
import cn.bratania.sports.plank.utils.StringUtil;

import com.lidroid.xutils.util.LogUtils;
import com.umeng.fb.FeedbackAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Preference key in the "userinfo" file holding the DateUtil.getCurDate() value of the last
     * full record pull that returned a list.
     */
    private static final String KEY_USER_LAST_PULL = "lastpull";
    /**
     * Set in onCreateView and kept, so setLogin and the record loader still have a context when
     * getActivity() returns null.
     */
    private Activity mActivity;
    private RelativeLayout layout;
    private ImageView head;
    private TextView nickname;
    private ImageLoader imageLoader;
    private View mView;
    private LoginManager lm;
    private PlankUser user;
    public MainApplication mainApplication;
    /**
     * Background looper thread started in onCreate; onCreateView replaces it only once it is no
     * longer alive.
     */
    private Thread refresh;
    /**
     * Created on the refresh thread after Looper.prepare(), so its messages run there rather than
     * on the UI thread.
     */
    private Handler refreshHandler;
    /**
     * Opened in onCreateView; the record loader's success callback writes the last pull time
     * through editor, so the view must have been created before that callback runs.
     */
    private SharedPreferences share;
    private SharedPreferences.Editor editor;

    /**
     * Header click target while signed out: opens the login screen.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(
                    mActivity, LoginActivity.class));
        }
    };

    /**
     * Header click target while signed in: opens the detail screen for the global key held in
     * MainApplication.sUserObject.
     */
    private View.OnClickListener userListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserDetailActivity_.intent(getActivity())
                    .globalKey(MainApplication.sUserObject.global_key)
                    .start();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; every later getView(id) lookup searches this tree, so it must
        // come first.
        mView = inflater.inflate(R.layout.activity_user_center, null);
        mActivity = getActivity();
        head = (ImageView) getView(R.id.user_center_head);
        nickname = (TextView) getView(R.id.user_center_nickname);
        layout = (RelativeLayout) getView(R.id.user_center_head_layout);
        lm = LoginManager.getInstance();
        // All eight menu items route to this fragment's onClick, which switches on the view id.
        getView(R.id.user_center_menu_about).setOnClickListener(this);
        getView(R.id.user_center_menu_plan).setOnClickListener(this);
        getView(R.id.user_center_menu_posts).setOnClickListener(this);
        getView(R.id.user_center_menu_setting).setOnClickListener(this);
        getView(R.id.user_center_menu_suggest).setOnClickListener(this);
        getView(R.id.user_center_menu_video).setOnClickListener(this);
        getView(R.id.user_center_menu_prize).setOnClickListener(this);
        getView(R.id.qqun_click).setOnClickListener(this);
        // Draws the header for the current login state; mActivity was set above, and setLogin
        // needs it to post to the UI thread.
        setLogin();

        share = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        editor = share.edit();

        imageLoader = ImageLoader.getInstance();
        // prepare() must come before creating the handler so that RefreshHandler binds to this
        // thread's queue. loop() then blocks until onDestroy quits it, and the handler is
        // reachable through mainApplication.refreshHandler. The thread that onCreate started
        // serves every view of this fragment.
        if (!refresh.isAlive()) {
            // Replacement for a thread whose looper has already quit; it publishes a fresh handler
            // so messages reach a live queue.
            refresh = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    refreshHandler = new RefreshHandler();
                    mainApplication.refreshHandler = refreshHandler;
                    Looper.loop();
                }
            });
            refresh.start();
        }
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached so the refresh thread can publish the shared handler field and onDestroy can
        // clear it.
        mainApplication = (MainApplication) getActivity().getApplication();
        imageLoader = ImageLoader.getInstance();
        // The handler field is filled asynchronously on the new thread, so it may still be null
        // right after start() returns.
        refresh = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                refreshHandler = new RefreshHandler();
                mainApplication.refreshHandler = refreshHandler;
                Looper.loop();
            }
        });
        refresh.start();
    }

    /**
     * Overload with an id parameter, distinct from Fragment.getView(); it searches mView, so it
     * only works after onCreateView has inflated that tree.
     */
    private View getView(int id) {
        return mView.findViewById(id);
    }

    @Override
    public void onResume() {
        // Called on every resume so the header picks up a login or logout done in another screen,
        // such as LoginActivity.
        setLogin();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unpublish the handler so a later sign-in does not reach it, and end its looper thread.
        mainApplication.refreshHandler = null;
        if (refreshHandler != null) refreshHandler.getLooper().quit();
    }

    private void setLogin() {
        // Posted to the UI thread because RefreshHandler calls this from the background looper
        // thread, and views may only be touched on the UI thread. mActivity stays set after the
        // fragment is detached, when getActivity() is null.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // lm.isLogin() is checked when the runnable runs on the UI thread, not when
                // setLogin was called.
                if (lm.isLogin()) {
                    layout.setOnClickListener(userListener);
                    user = lm.getCurUserInfo();
                    // The avatar is loaded asynchronously from the user's head URL with the
                    // user-center display options.
                    imageLoader.displayImage(user.getHeadUrl(), head, ImageLoaderOptions.getUserCenterOptions(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }
                    });
                    nickname.setText(user.getName());
                } else {
                    // Signed-out header: default avatar, a login label, and a click that opens
                    // LoginActivity.
                    head.setImageResource(R.drawable.ic_user_center_default_head);
                    nickname.setText("登录");
                    layout.setOnClickListener(listener);
                }

            }
        });
    }

    /**
     * Returns true when the device reports a network connection; otherwise it shows a toast and
     * returns false, so callers skip opening the page.
     */
    private boolean checkNetConnect() {
        boolean connected = true;
        if (!DeviceUtils.isNetworkConnected(mActivity)) {
            showToast("网络连接不正常，请检查网络");
            connected = false;
        }
        return connected;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Posts need a signed-in user, and the current uid is passed as the "id" extra; a
            // signed-out tap goes to login instead.
            case R.id.user_center_menu_posts:
                if (lm.isLogin()) {
                    Intent it = new Intent(mActivity, UserPostsList.class);
                    it.putExtra("id", LoginManager.getInstance().getCurUserInfo().uid);
                    startActivity(it);
                } else {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                }
                break;
            // Needs only a network connection, not a login.
            case R.id.user_center_menu_about:
                if (checkNetConnect()) {
                    Intent intent = new Intent(mActivity,
                            LocalWebView.class);
                    intent.putExtra("url",
                            "http://forum.app.example/recommend/rec.html");
                    startActivity(intent);
                }
                break;
            // Login is checked before the network, so a signed-out user reaches the login screen
            // even when offline.
            case R.id.user_center_menu_prize:
                if (lm.isLogin()) {
                    if (checkNetConnect()) {
                        PlankUser user = LoginManager.getInstance().getCurUserInfo();
                        // The open id goes into the query as String.format renders it; the head
                        // URL is encoded as a query value.
                        String url = String.format("http://203.0.113.10:8002/index.php?m=PlankApi&a=getRecord&uid=%s&imgUrl=%s", user.getOpenId(), Uri.encode(user.getHeadUrl()));
                        // The share URL appends the same open id by plain concatenation.
                        startActivity(new Intent(mActivity, LocalWebView.class)
                                .putExtra("url", url)
                                .putExtra("shareTitle", "你运动，我给钱，快来挑战plank赢取前金所奖金吧")
                                .putExtra("shareUrl", "http://203.0.113.10:8002/index.php?m=PlankApi&a=weixin&uid=" + user.getOpenId()));
                    }
                } else {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                }
                break;
            // Here the network is checked first, so an offline, signed-out user sees only the
            // toast and is not sent to login; the plan page URL is filled with the current uid.
            case R.id.user_center_menu_plan:
                if (checkNetConnect()) {
                    if (LoginManager.getInstance().isLogin()) {
                        String url = String.format("http://api.app.example/keepfit_api/Plank/plan/%s.html", LoginManager.getInstance().getCurUserInfo().uid);
                        startActivity(new Intent(mActivity, PlanWebView.class).putExtra("url", url));
                    } else {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                }
                break;
            case R.id.user_center_menu_video:
                if (checkNetConnect()) {
                    Intent intent = new Intent(mActivity,
                            LocalWebView.class);
                    intent.putExtra("url",
                            "http://api.app.example/keepfit_api/Plank/About/video");
                    startActivity(intent);
                }
                break;
            case R.id.user_center_menu_suggest:
                // Feedback is synced before the feedback screen opens.
                FeedbackAgent agent = new FeedbackAgent(mActivity);
                agent.sync();
                agent.startFeedbackActivity();
                break;
            case R.id.user_center_menu_setting:
                startActivity(new Intent(mActivity, Setting.class));
                break;
            // Copies the group number from the qq_group_value string resource to the clipboard as
            // plain text with no label.
            case R.id.qqun_click:
                Toast.makeText(getActivity(), "QQ群号已复制", Toast.LENGTH_SHORT).show();
                ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, getString(R.string.qq_group_value)));
                break;
            default:
                break;
        }
    }

    /**
     * Bound to the refresh thread's looper, so messages sent through
     * mainApplication.refreshHandler are handled off the UI thread, which is why setLogin posts
     * its view work.
     */
    class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Log.i("DevLog", "UserCenterFragment RefreshHandler");
            switch (msg.what) {
                // refresh the header and pull all records again
                case 7:
                    // The header is refreshed first, so it updates even when the uid check below
                    // ends the message early.
                    setLogin();
                    String uid = LoginManager.getInstance().getCurUserInfo().uid;
                    // With an empty uid no request is made, and the stored records and last-pull
                    // time stay unchanged.
                    if (StringUtil.isEmpty(uid)) {
                        return;
                    }
                    // Callbacks come from PlankApiHelper; only a success with a List result
                    // changes local data.
                    PlankApiHelper.loadAllRecord(mActivity, uid, new OnTaskListener() {
                        @Override
                        public void success(Object result) {
                            if (result instanceof List) {
                                // Clearing first makes the saved list replace the local records
                                // instead of adding to them.
                                DataHelper.clearAllHasLoad();
                                DataHelper.saveAllRecords((List) result);
                                // Written only after saving, so the key marks the last pull that
                                // returned a list; commit() writes synchronously.
                                editor.putLong(KEY_USER_LAST_PULL, DateUtil.getCurDate()).commit();
                            }
                        }

                        @Override
                        public void error(Object errorCode) {
                            // Treats the error object as a ResultError and logs its tip as a
                            // warning.
                            LogUtils.w(((ResultError) errorCode).getTip());
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
}
