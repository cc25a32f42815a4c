/*
 * Hosts a WebView in an activity whose layout and view ids come from subclass hooks, where an id
 * of 0 turns off the return button, progress bar or title text. onCreate sets up a WebViewClient
 * and a WebChromeClient that share the url, title, failed and willFinish fields with back
 * navigation. It then calls initView to read the "url" extra and loads that page through reload.
 * Links go first to URLAction.isAction, and only links it leaves alone load in the page and become
 * the current url. After each load, the failure view is shown or hidden and addJavascript runs,
 * and on API 17 and above a JavaScript bridge named "imagelistner" can open PhotoPreview.
 */
package cn.bratania.sports.plank.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.controllers.URLAction;
import cn.bratania.sports.plank.utils.DeviceUtils;

import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseWebActivity extends BaseActivity implements View.OnClickListener{
	private WebView webview;

	private ProgressBar proccess;
	
	/**
	 * Set from the intent in initView and replaced on each link the WebView loads itself; reload
	 * always loads this value.
	 */
	protected String url = null;
	
	/**
	 * Cleared at every page start; while true, back closes the activity instead of stepping back
	 * through history.
	 */
	private boolean willFinish = false;
	 private String title;
	
    /**
     * Set by onReceivedError and cleared on page start, back and clicks; onPageFinished reads it
     * to toggle the failure view.
     */
    private boolean failed = false;


	
	/**
	 * 返回id
	 * @return
	 */
	protected int getReturnBtn(){
		// Returning 0 means there is no return button, so onCreate registers no click listener.
		return 0;
	}
	protected WebView getWebView(){
		return webview;
	}
	/**
	 * ProgressBar的id
	 * @return
	 */
	protected int getProgressBarSource(){
		// Returning 0 leaves proccess null, and onProgressChanged then skips the bar entirely.
		return 0;
	}
	
	/**
	 * layout id
	 * @return
	 */
	protected abstract int getLayoutId();
	
	/**
	 * title 的id
	 * @return
	 */
	protected int getTitleSource(){
		// Returning 0 keeps received titles in the title field without showing them anywhere.
		return 0;
	}
	
	/**
	 * webview的id
	 * @return
	 */
	protected abstract int getWebViewSource();
	
	protected void initView() {
		
		 // onCreate calls this just before reload, so the value read here is the first page
		 // loaded; without the extra, url is null.
		 url = getIntent().getStringExtra("url");
	}
	
	protected String getCurUrl(){
		return url;
	}
	
	protected String getWebTitle(){
		return title;
	}
	
	/**
	 * 添加javascript代码
	 * @param webView
	 */
	public abstract void addJavascript(WebView webView);


	
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 此行代码必须放到setContentView(R.layout.main);前面
		setContentView(getLayoutId());

		if(getReturnBtn() != 0)
		findViewById(getReturnBtn()).setOnClickListener(this);
		
		if(getProgressBarSource() != 0)
		proccess = (ProgressBar) findViewById(getProgressBarSource());

		webview = (WebView) findViewById(getWebViewSource());
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.d(url);
				// URLAction gets the first say on every link; returning true stops the WebView
				// from loading it, and url and title stay unchanged.
				if (URLAction.isAction(url, BaseWebActivity.this)) {
					return true;
				}
				// Clearing the title makes getWebTitle return an empty string until the new page
				// reports its own title.
				title ="";
				BaseWebActivity.this.url = url;
				return false;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtils.d(url);
				super.onPageStarted(view, url, favicon);
				// Both flags reset here, so an error from an earlier page cannot mark the new one
				// as failed.
				willFinish =false;
				failed = false;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				failed = true;
	
			}
			@Override
			public void onPageFinished(WebView view, String url) {
	
				super.onPageFinished(view, url);
	
				
				// A failed-view id of 0 or below means the subclass has no failure view to toggle.
				if(getFailedSource() > 0){
				if (failed) {
					findViewById(getFailedSource()).setVisibility(View.VISIBLE);
				} else {
	
					findViewById(getFailedSource()).setVisibility(View.GONE);
				}
				}
				
				// This sits outside the failure check, so subclass scripts are added after failed
				// loads too.
				addJavascript(getWebView());
	
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage,
					long quota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the requested size, e.g. a request of 5 MB gets a 10 MB quota.
				quotaUpdater.updateQuota(requiredStorage * 2);
			}

			@Override
			public void onReceivedTitle(WebView view,String title){
				super.onReceivedTitle(view, title);
				BaseWebActivity.this.title = title;
				if(getTitleSource() != 0)
				((TextView)findViewById(getTitleSource())).setText(title);
				
			}

			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
				finish();
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				if(getProgressBarSource() != 0){
					
					proccess.setVisibility(View.VISIBLE);
				proccess.setProgress(newProgress);
				// The bar hides at 100 percent, and the next progress event for a new page shows
				// it again.
				if (newProgress == 100) {
					proccess.setVisibility(View.GONE);
				}
				}
			}
		});
		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setAppCacheEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setDomStorageEnabled(true);
		setting.setAllowFileAccess(true);
		

	    // The bridge is added only on API 17 and above, where JavaScript can call only methods
	    // marked @JavascriptInterface.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	    webview.addJavascriptInterface(new Object() {
	        @SuppressWarnings("unused")
	        @JavascriptInterface
	        public void openImage(String urls,String imgUrl) {
	            // urls is a pipe-separated list, e.g. "a|b|c" with imgUrl "b" gives position 1; if
	            // imgUrl is not in the list, position stays 0.
	            String[] urlArray = urls.split("\\|");

	           Bundle bundle = new Bundle();
	            bundle.putStringArray("urls", urlArray);

	            int pos = 0;
	            for (int k = 0; k < urlArray.length; k++) {
	                if (imgUrl.equals(urlArray[k])) {
	                    pos = k;
	                    break;
	                }
	            }
	            Intent it = new  Intent(BaseWebActivity.this, PhotoPreview.class);
	            startActivity(it.putExtras(bundle).putExtra("position", pos));
	        }
	    }, "imagelistner");
		
		
		// The cache mode is chosen once, at creation, from whether a network connection exists at
		// that moment.
		if(DeviceUtils.isNetworkConnected(this))
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		else
		setting.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		
		initView();
		
		reload();
				
	}

	protected abstract int getFailedSource();
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// Steps back in page history unless there is none or willFinish is set; in both those
		// cases the activity closes.
		if (webview.canGoBack()&&!willFinish) {
			failed = false;
			webview.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// failed is cleared for any click, before the switch picks out the return button.
		failed = false;
		switch (v.getId()) {

		case R.id.returnBtn:
			
			back();
			
			break;
		}
	}
	
	//页面删除时清空掉WebView占用的内存空间
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webview.destroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		webview.onPause();
		// Pauses and resumes the analytics session together with the activity.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		webview.onResume();
		MobclickAgent.onResume(this);
	}
	protected void reload(){
		webview.loadUrl(url);
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every activity started from here slides in from the right, and finish plays the reverse
		// slide.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
