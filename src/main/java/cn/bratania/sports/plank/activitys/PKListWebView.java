package cn.bratania.sports.plank.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.controllers.ShareControl;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.utils.MiniBitmap;

import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PKListWebView extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult answers by loading the forum read page with the logged-in
     * user's open id, or 0 when logged out.
     */
    private static final int FOR_RESULT_CODE_LOGIN = 0;
    private static final String PROTOCOL = "bratania://";
    private static final String PROTOCOL_TYPE_SHOW_TITLEBAR = "show_titlebar";
    private static final String PROTOCOL_TYPE_JUMP = "jump";
    private static final String PROTOCOL_TYPE_FINISH = "frame_finish";
    private static final String PROTOCOL_TYPE_CHALLENGE = "wx_challenge";
    private static final String VIEW_TITLEBAR_SHOW = "titlebar_visible";
    private static final String VIEW_TITLE = "title";
    private static final String SHOW = "show";
    private static final String TITLE_VISIBLE = "visible";
    private static final String NET = "net";
    private static final String TITLE_FROM = "from";
    private static final String TITLE_TEXT = "text";
    private WebView mWebView;
    private Context context;
    private TextView backBtn;
    private View head;
    private View btnRight;
    private TextView titleView;
    private ProgressBar proccess;
    /**
     * Last ordinary URL seen by parseUrl; the share button appends &share=1 to it.
     */
    private String url;
    /**
     * Page title from onReceivedTitle, used as the share title; empty until the page reports one.
     */
    private String mTitle;
    /**
     * Text pushed by the page through Handler.show after each load; null until the page reports
     * it.
     */
    private String shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The url extra is required, because parseUrl at the end of onCreate calls startsWith on
        // it.
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.activity_pk_list);
        mTitle = "";
        context = this;
        proccess = (ProgressBar) findViewById(R.id.proccess);
        mWebView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.title);
        backBtn = (TextView) findViewById(R.id.back);
        btnRight = findViewById(R.id.button_right);
        btnRight.setOnClickListener(this);
        head = findViewById(R.id.head_ly);
        // init runs before loadUrl so the clients, bridge and JavaScript settings apply to the
        // first page.
        init();
        backBtn.setOnClickListener(this);
        loadUrl(url);
        // Applies the same rules to the first URL as to later navigations, so the share button
        // state fits the starting page; the return value is ignored here.
        parseUrl(url);
    }

    /**
     * 初始化webview.
     */
    @SuppressLint("JavascriptInterface")
    private void init() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return parseUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Gives the handler bridge the text of the element with id text, so shareContent
                // follows the page just loaded; without such an element shareContent keeps its
                // previous value.
                view.loadUrl("javascript:window.handler.show(document.getElementById('text').innerText)");
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage,
                                                 long quota,
                                                 WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the requested size, for example a 5 MB request raises the quota to
                // 10 MB.
                quotaUpdater.updateQuota(requiredStorage * 2);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Kept for the share title as well as shown in the bar.
                mTitle = title;
                titleView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Shown on every progress tick and hidden only at 100, so a load that stops short
                // leaves the bar visible.
                proccess.setVisibility(View.VISIBLE);
                proccess.setProgress(newProgress);
                if (newProgress == 100) {
                    proccess.setVisibility(View.GONE);
                }
            }

        });
        // Older systems let a page reach any exposed object by reflection, so none is exposed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        mWebView.addJavascriptInterface(new Handler(), "handler");
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);// 设置支持javascript脚本
        setting.setAppCacheEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);//让javascript脚本自动打开windows
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setDomStorageEnabled(true);
        setting.setAllowFileAccess(false);
        // Pages cannot read local files, and each load bypasses the HTTP cache.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Guarded because mWebView is only set in onCreate; onActivityResult also loads pages through
     * here.
     */
    private void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    private boolean parseUrl(final String url) {
        LogUtils.d("url :" + url);
        if (!url.startsWith(PROTOCOL)) {
            this.url = url;
            if (url.contains("plugin.php?id=plank_wechat:process")) {
                btnRight.setVisibility(View.VISIBLE);
            } else {
                LogUtils.d("无协议信息");
                btnRight.setVisibility(View.GONE);
            }
            return false;
        }

        String urlBody = url.substring(PROTOCOL.length());
        try {

            JSONObject jsonObject = new JSONObject(urlBody);
            String type = jsonObject.getString("type");
            if (PROTOCOL_TYPE_SHOW_TITLEBAR.equals(type)) { //处理头标题栏协议
                LogUtils.d("标题协议");
                // Title bar commands read their options from params, while jump reads param.
                JSONObject params = jsonObject.getJSONObject("params");
                titleBarParse(params);
            } else if (PROTOCOL_TYPE_JUMP.equals(type)) {  //处理跳转协议
                LogUtils.d("跳转协议");
                parseJump(jsonObject);
            } else if (PROTOCOL_TYPE_FINISH.equals(type)) {
                finish();
            } else if (PROTOCOL_TYPE_CHALLENGE.equals(type)) {
                String wxTitle = "挑战Plank";
                String wxContent = "#挑战Plank#我已经开始挑战Plank,速来与我决一死战！";
                LoginManager loginManager = LoginManager.getInstance();
                // Builds the challenge link from the WeChat-bound uid and the login object id, so
                // this command needs a logged-in user with bound WeChat info.
                String wxUrl = "http://forum.app.example/plugin.php?id=plank_wechat:pk&uid="+loginManager.getWxBingInfo().uid+"&objectId="+loginManager.getObjectId();
                UMImage mUMImage = new UMImage(this,R.drawable.img_share_logo);
                ShareControl.getInstance().initShareToWX(this,mUMImage,wxUrl,wxTitle,wxContent);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return true;

    }

    /**
     * 标题协议处理.
     *
     * @param params
     * @throws JSONException
     */
    private void titleBarParse(JSONObject params) throws JSONException {
        // Both keys are optional and independent, so one command can set the bar, the title, or
        // both.
        if (params.has(VIEW_TITLEBAR_SHOW)) {  //显示标题栏
            LogUtils.d("显示标题栏");
            // Only the exact value show makes the bar visible; any other string hides it.
            setHeadVisible(SHOW.equals(params.getString(VIEW_TITLEBAR_SHOW)));
        }
        if (params.has(VIEW_TITLE)) {
            LogUtils.d("显示标题");
            JSONObject title = params
                    .getJSONObject(VIEW_TITLE);
            // When the title key is present, its object must hold visible, from and text, since
            // getString throws on a missing key and parseUrl then drops the rest of the command.
            boolean visible = SHOW.equals(title
                    .getString(TITLE_VISIBLE));
            boolean fromNet = NET.equals(title
                    .getString(TITLE_FROM));
            String text = "";
            try {
                // Text arrives URL-encoded so it can travel inside the link; for example
                // Hello%20World becomes Hello World.
                text = URLDecoder.decode(title.getString(TITLE_TEXT), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            setTitle(visible, fromNet, text);
        }
    }

    /**
     * 跳转处理.
     *
     * @param jsonObject
     * @throws JSONException
     */
    private void parseJump(JSONObject jsonObject) throws JSONException {
        // The relative url under param is appended to the fixed forum root, and the result opens
        // in a new instance of this activity on top of the current one.
        String nextUrl = "http://forum.app.example/"
                + jsonObject.getJSONObject("param").getString("url");
        context.startActivity(new Intent(context,
                PKListWebView.class).putExtra("url", nextUrl));
    }

    /**
     * 是否显示标题及标题内容.
     *
     * @param visible 是否显示
     * @param fromNet 标题来源，true网络、false本地
     * @param text    标题
     */
    private void setTitle(boolean visible, boolean fromNet, String text) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            if (fromNet) {
                // A title from the net means the WebView's current page title instead of the
                // supplied text.
                titleView.setText(mWebView.getTitle());
            } else {
                titleView.setText(text);
            }
        }
    }

    /**
     * 是否显示标题栏.
     *
     * @param visible true为显示,false 不显示
     */
    private void setHeadVisible(boolean visible) {
        head.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts this screen on the given page; onCreate reads the url extra, and the bar title comes
     * from the page as it loads.
     */
    public static void startWebView(Context context, String url, String title) {
        Intent intent = new Intent(context, PKListWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView history first, while the title bar's back button in
        // onClick closes the screen at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //监听用户返回
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.button_right:
                // Shares a snapshot of the WebView, the last ordinary URL with &share=1 as the
                // link, the page title, and the text collected by Handler.
                Bitmap bitmap = MiniBitmap.convertViewToBitmap(mWebView);
                UMImage mUMImage = new UMImage(this, bitmap);
                ShareControl.getInstance().initConfig(this, mUMImage, url + "&share=1", mTitle,
                        shareContent).openShare(this, false);
                break;
        }
    }


    /**
     * Bridge object exposed to pages as window.handler; show is called by the script run in
     * onPageFinished, on a WebView thread rather than the UI thread.
     */
    final class Handler {
        @JavascriptInterface
        public void show(String html) {
            shareContent = html;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Share resources are released before the WebView is destroyed.
        ShareControl.getInstance().closeShare();
        mWebView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the WebView's pause state in step with the activity.
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; after login the forum read page is loaded in place
        // of the current page.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FOR_RESULT_CODE_LOGIN:
                    String url = "http://forum.app.example/index.php?m=plank&c=read&tid=2&fid=2&openid=";
                    if (LoginManager.getInstance().isLogin()) {
                        url += LoginManager.getInstance().getCurUserInfo().getOpenId();
                    } else {
                        url += "0";
                    }
                    loadUrl(url);
                    break;
            }
        }
    }
}
