/*
 * Hosts a WebView that loads the page named by the launching intent's "url" extra and sends every
 * navigation through parseUrl. Ordinary links load as usual and toggle the share button; unless
 * the link is the plan page, they also clear the plan saved in the "user_plan" preferences. Links
 * starting with the custom scheme carry a JSON command instead. A command can reshape the title
 * bar, open another instance of this screen, close it, save a training plan and return to the main
 * tabs, or ask for login. The login result comes back through onActivityResult, which loads a page
 * tagged with the user's openid, while page-load callbacks drive both a progress dialog and a thin
 * progress bar.
 */
package cn.bratania.sports.plank.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bratania.sports.plank.MainTabActivity;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.controllers.ShareControl;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;
import cn.bratania.sports.plank.utils.ExerciseResult;
import cn.bratania.sports.plank.utils.MiniBitmap;
import cn.bratania.sports.plank.utils.UIEvent;

import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanWebView extends BaseActivity implements View.OnClickListener{

    /**
     * Request code for the login screen; onActivityResult matches on it to reload the plan page.
     */
    private static final int FOR_RESULT_CODE_LOGIN = 0;
    /**
     * Marks a command URL: everything after this prefix must be a JSON object with a "type" field.
     */
    private static final String PROTOCOL = "bratania://";
    private static final String PROTOCOL_TYPE_START = "startplan";
    /**
     * The unlogin and login types are handled identically; both open the login screen.
     */
    private static final String PROTOCOL_TYPE_UNLOGIN = "unlogin";
    private static final String PROTOCOL_TYPE_LOGIN = "login";
    private static final String PROTOCOL_TYPE_SHOW_TITLEBAR = "show_titlebar";
    private static final String PROTOCOL_TYPE_FINISH = "frame_finish";
    private static final String PROTOCOL_TYPE_JUMP = "jump";

    /**
     * Keys read by titleBarParse from the command's "params" object.
     */
    private static final String VIEW_TITLEBAR_SHOW = "titlebar_visible";
    private static final String VIEW_TITLE = "title";
    private static final String TITLE_VISIBLE = "visible";
    private static final String TITLE_FROM = "from";
    private static final String TITLE_TEXT = "text";

    /**
     * Only the exact value "show" counts as visible; any other value hides the element.
     */
    private static final String SHOW = "show";

    /**
     * A title "from" value of "net" makes setTitle show the page's own title instead of the
     * supplied text.
     */
    private static final String NET = "net";

    private ProgressDialog mProgressDialog;

    /**
     * Shows the dialog only if it is not already up, so repeated onPageStarted calls do not
     * re-show it. Does nothing until onCreate has created the dialog.
     */
    protected void showProgressBar(boolean visible){
        if(mProgressDialog != null){
            if (visible) {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.setMessage("玩命加载中......");
                    mProgressDialog.show();
                }
            } else {
                mProgressDialog.hide();
            }
        }
    }

    private TextView btnRight, titleView, backBtn;
    private View head;
    private ProgressBar proccess;

    private Context context;
    private WebView mWebView;
    /**
     * Starts as the launch URL and is overwritten by parseUrl with each ordinary URL navigated to.
     */
    private String url;

    /**
     * Holds the current plan's style, max count and max time. The startplan command writes it,
     * other ordinary pages clear it, and Setting clears it on logout.
     */
    private SharedPreferences userPlanShared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.custom_webview);
        context = this;

        userPlanShared = this.getSharedPreferences("user_plan", MODE_PRIVATE);

        proccess = (ProgressBar) findViewById(R.id.proccess);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mWebView = (WebView) findViewById(R.id.webview);

        titleView = (TextView) findViewById(R.id.title);
        backBtn = (TextView) findViewById(R.id.back);
        btnRight = (TextView) findViewById(R.id.button_right);
        btnRight.setOnClickListener(this);
        head = findViewById(R.id.head_ly);

        // init runs after mWebView, titleView and proccess are found, because its callbacks use
        // them. loadUrl comes last so the clients and settings are in place before the first page
        // loads.
        init();

        backBtn.setOnClickListener(this);

        loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading command URLs; false lets ordinary
                // pages load.
                return parseUrl(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgressBar(true);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showProgressBar(false);
                super.onPageFinished(view, url);
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                                 WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the requested size each time the app cache quota is reached, e.g. a
                // request for 5 MB yields a 10 MB quota.
                quotaUpdater.updateQuota(requiredStorage * 2);
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each received page title overwrites the title bar text.
                titleView.setText(title);
            }

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar reappears on every progress update and is hidden again once progress
                // reaches 100.
                proccess.setVisibility(View.VISIBLE);
                proccess.setProgress(newProgress);

                if (newProgress == 100) {
                    proccess.setVisibility(View.GONE);
                }
            }
        });

        WebSettings mSettings = mWebView.getSettings();
        mSettings.setJavaScriptEnabled(true);
        mSettings.setAppCacheEnabled(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mSettings.setPluginState(WebSettings.PluginState.ON);
        mSettings.setDomStorageEnabled(true);
        mSettings.setAllowFileAccess(true);
        // Loads always go to the network rather than the HTTP cache.
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * bratania://{"type":"jump","url": "http://page.example"}
     * @return false 表示没有做协议解析  true表示做了解析
     */
    private boolean parseUrl(String url) {
        // Stays false for ordinary URLs so the WebView loads them. It becomes true for any command
        // URL, even when the JSON is malformed or the type is unknown.
        boolean parse = false;
        LogUtils.d("url :" + url);

        if(!url.startsWith(PROTOCOL)){
            this.url = url;
            // Only this plan page shows the share button. The match is a substring test, so extra
            // query parameters still match.
            if(url.contains("index.php?m=plank&c=read&tid=1&fid=2")){
                btnRight.setVisibility(View.VISIBLE);
            }else{
                LogUtils.d("无协议信息");
                btnRight.setVisibility(View.GONE);

                //清空当前计划信息
                SharedPreferences.Editor editor = userPlanShared.edit();
                // Every other ordinary URL erases the saved plan.
                editor.clear();
                editor.commit();
            }
        }else{
            parse = true;
            try {
                JSONObject jsonObprotocol = new JSONObject(url.substring(PROTOCOL.length()));
                // A missing "type" throws and is caught below; an unknown type falls through every
                // branch and does nothing.
                String type = jsonObprotocol.getString("type");

                if(PROTOCOL_TYPE_SHOW_TITLEBAR.equals(type)){
                    LogUtils.d("标题协议");
                    JSONObject jsonTitle = jsonObprotocol.getJSONObject("params");
                    titleBarParse(jsonTitle);
                }else if(PROTOCOL_TYPE_JUMP.equals(type)){
                    LogUtils.d("跳转协议");
                    parseJump(jsonObprotocol);
                }else if(PROTOCOL_TYPE_FINISH.equals(type)){
                    finish();
                }else if(PROTOCOL_TYPE_START.equals(type)){
                    // Notification 6 is posted before the plan is stored and 7 after the commit,
                    // so listeners of 7 see the saved values.
                    UIEvent.getInstance().notifications(6);
                    JSONObject jsonPlan = jsonObprotocol.getJSONObject("params");

                    ExerciseIntensityUtil eUtil = new ExerciseIntensityUtil(true);
                    // The "time" value is multiplied by 1000 before use, e.g. 60 becomes 60000.
                    ExerciseResult result = eUtil.getExerciseResult(jsonPlan.getString("style"),
                            jsonPlan.getLong("time")*1000);

                    //记录用户计划信息
                    String user_plan_style = jsonPlan.getString("style");
                    int user_plan_maxcount = result.getToDayCount();
                    long user_plan_maxtime = result.getToDayTime();
                    SharedPreferences.Editor editor = userPlanShared.edit();
                    editor.putString("user_plan_style",user_plan_style);
                    editor.putInt("user_plan_maxcount",user_plan_maxcount);
                    editor.putLong("user_plan_maxtime",user_plan_maxtime);
                    // commit writes synchronously, so the plan is on disk before the main tabs
                    // start.
                    editor.commit();
                    UIEvent.getInstance().notifications(7);

                    finish();
                    Intent intent = new Intent(context, MainTabActivity.class);
                    // The static flag is set before startActivity, so it is already in place when
                    // the main tabs are created.
                    MainApplication.fromPlanWebView = true;
                    startActivity(intent);
                }else if(PROTOCOL_TYPE_UNLOGIN.equals(type) || PROTOCOL_TYPE_LOGIN.equals(type)){
                    // The result returns to onActivityResult under FOR_RESULT_CODE_LOGIN.
                    startActivityForResult(new Intent(this,LoginActivity.class),FOR_RESULT_CODE_LOGIN);
                }
            } catch (JSONException e) {
                // Malformed JSON or missing keys are only printed; parse is still true, so the
                // command URL is never loaded as a page.
                e.printStackTrace();
            }
        }
        return parse;
    }

    /**
     * {"title": {"visible": "show","from": "net", "text": "%E8%BF%99%E6%98%AF%E4%B8%80%22%22%27%27%E6%9D%A1%E6%A0%87%E9%A2%98"}}
     */
    private void titleBarParse(JSONObject titles) throws JSONException{
        // Both parts are optional: "titlebar_visible" toggles the whole header, and "title"
        // controls the title text.
        if(titles.has(VIEW_TITLEBAR_SHOW)){
            LogUtils.d("显示标题栏");
            setHeadVisible(SHOW.equals(titles.getString(VIEW_TITLEBAR_SHOW)));
        }
        if(titles.has(VIEW_TITLE)){
            LogUtils.d("显示标题");
            // When "title" is present, "visible", "from" and "text" are all required (getString
            // throws otherwise), even when "from" is net and the text goes unused.
            JSONObject jsonTitle = titles.getJSONObject(VIEW_TITLE);
            boolean visible = SHOW.equals(jsonTitle.getString(TITLE_VISIBLE));
            boolean fromNet = NET.equals(jsonTitle.getString(TITLE_FROM));
            String text = "";
            try {
                // The text is percent-decoded as UTF-8, so "%20" becomes a space; if decoding
                // throws, the text stays empty.
                text = URLDecoder.decode(jsonTitle.getString(TITLE_TEXT),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            setTitle(visible,fromNet,text);
        }
    }

    /**
     * Opens a new PlanWebView on top of this one with the given url; this screen stays in the back
     * stack.
     */
    private void parseJump(JSONObject jumps) throws JSONException{
        String nextUrl = jumps.getString("url");
        context.startActivity(new Intent(context,PlanWebView.class).putExtra("url", nextUrl));
    }

    private void setTitle(boolean visible,boolean fromNet,String text){
        // When the title is hidden, fromNet and text are ignored.
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if(visible){
            if(fromNet){
                titleView.setText(mWebView.getTitle());
            }else{
                titleView.setText(text);
            }
        }
    }

    private void setHeadVisible(boolean visible){
        head.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The "title" extra is put on the intent, but onCreate reads only "url".
     */
    public static void startWebView(Context context, String url, String title) {
        Intent intent = new Intent(context, PlanWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and closes the screen without walking web history,
        // unlike the title bar's back button. Every other key goes to the default handling.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            back();
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void back() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The title bar back button steps back through web history first and closes the
                // screen only when no history is left.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.button_right:
                String title = "#挑战Plank#我的21天训练计划，求监督";
                // The shared link ends with the current user's openid.
                String targetUrl = "http://forum.sports.example/index.php?m=plank&c=like&a=show&openid=" + LoginManager.getInstance().getCurUserInfo().getOpenId();
                // The shared image is a bitmap snapshot of the WebView as currently drawn.
                UMImage umImage = new UMImage(this, MiniBitmap.convertViewToBitmap(mWebView));

                ShareControl.getInstance().initConfig(PlanWebView.this,umImage,targetUrl,title,"  ")
                        .openShare(PlanWebView.this,false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any share panel, frees the WebView and dismisses the dialog so it does not
        // outlive the window.
        ShareControl.getInstance().closeShare();
        mWebView.destroy();
        mProgressDialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards pause and resume to the WebView so page activity follows the activity
        // lifecycle.
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If login is cancelled or fails, the current page is left unchanged.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case FOR_RESULT_CODE_LOGIN:
                    String url = "http://forum.sports.example/index.php?m=plank&c=read&tid=2&fid=2&openid=";
                    // A logged-in user's openid is appended; otherwise "0" is, e.g.
                    // "...&openid=0".
                    if(LoginManager.getInstance().isLogin()){
                        url += LoginManager.getInstance().getCurUserInfo().getOpenId();
                    }else {
                        url += "0";
                    }
                    loadUrl(url);
                    break;
            }
        }
    }
}
