/*
 * Shows a web page in a WebView set up from the intent extras url, title, shareTitle and shareUrl,
 * while startWebView fills in only url and title. While a page loads, an indeterminate
 * ProgressDialog and a progress bar are shown, and the title bar follows the page's own title. A
 * link equal to URL_360 is handed to an external ACTION_VIEW intent instead of loading inside. The
 * share button appears only when both share extras are present and opens ShareControl with a
 * randomly chosen image. The back key and the return button step back through page history before
 * closing the activity.
 */
package cn.bratania.sports.plank.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.controllers.ShareControl;
import cn.bratania.sports.plank.utils.DeviceUtils;

import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.media.UMImage;

import java.util.Random;

public class LocalWebView extends BaseActivity implements View.OnClickListener{
	/**
	 * shouldOverrideUrlLoading compares links to this string exactly, so any change to the query
	 * string no longer matches.
	 */
	public static final String URL_360 = "http://openbox.mobilem.360.cn/channel/getUrl?src=cp&app=360box";
	private WebView webView;
	private String url;
	private String title;
	private TextView titleView;
	private ProgressBar proccess;
	private String shareTitle;
	private String shareUrl;
	private ProgressDialog mProgressDialog;
	/**
	 * Does nothing until onCreate creates the dialog; it shows the dialog only if it is not
	 * already showing, and hides rather than dismisses it so the next page can show it again.
	 */
	protected void showProgressBar(boolean visible) {
		if (mProgressDialog != null) {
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 此行代码必须放到setContentView(R.layout.main);前面
		
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		 // This title stays in the title bar until the page reports its own title through
		 // onReceivedTitle.
		 title = intent.getStringExtra("title");
		shareTitle = intent.getStringExtra("shareTitle");
		 shareUrl = intent.getStringExtra("shareUrl");
		 
		setContentView(R.layout.activity_webview);
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		
		// The share button stays hidden unless both share extras arrived, so intents from
		// startWebView never show it.
		if(shareTitle != null && shareUrl != null){
			findViewById(R.id.right_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.right_btn).setOnClickListener(this);
		}
		
		 proccess = (ProgressBar) findViewById(R.id.proccess);
		webView = (WebView) findViewById(R.id.webview);
		titleView = (TextView) findViewById(R.id.title);
		findViewById(R.id.returnBtn).setOnClickListener(this);
		
		titleView.setText(title);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgressBar(true);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.d(url);
				// Only an exact match leaves the app; every other link goes to the default
				// handling.
				if(URL_360.equals(url)){
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(it);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				showProgressBar(false);
				super.onPageFinished(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage,
					long quota, WebStorage.QuotaUpdater quotaUpdater) {
				quotaUpdater.updateQuota(requiredStorage * 2);
			}
			
			@Override
			public void onReceivedTitle(WebView view,String receivedTitle){
				super.onReceivedTitle(view, receivedTitle);
				
				// This one page title is swapped for a local label, and every other title is shown
				// as received.
				if(receivedTitle.equals("Video player - 56.com")){
					titleView.setText("视频教程");
				}else{
					titleView.setText(receivedTitle);
				}
			}
			
			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
				finish();
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				
				// Every progress event makes the bar visible again, and it hides only once
				// progress reaches 100.
				proccess.setVisibility(View.VISIBLE);
				proccess.setProgress(newProgress);
				if (newProgress == 100) {
					proccess.setVisibility(View.GONE);
				}
				
			}
		});
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setAppCacheEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setPluginState(WebSettings.PluginState.ON); 
		setting.setDomStorageEnabled(true);
		setting.setAllowFileAccess(true);
		
		// The cache mode is fixed once at creation: offline, pages load only from the cache.
		if(DeviceUtils.isNetworkConnected(this))
			setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		else
			setting.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		
		webView.loadUrl(url);
	}
	
	/**
	 * Passes no share extras, so pages opened this way have no share button.
	 */
	public static void startWebView(Context context,String url,String title){
		Intent intent = new Intent(context,LocalWebView.class);
		intent.putExtra("url", url);
		intent.putExtra("title",title);
		context.startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void back(){
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			back();
			break;
		case R.id.right_btn:
			// The same prefixed text is passed to ShareControl as both title and content.
			String title = "#挑战Plank#"+shareTitle;
	        // nextInt(2) returns 0 or 1, so each of the two images is picked about half the time.
	        UMImage image = new UMImage(this,new Random().nextInt(2)==1? R.drawable.post_share_01:R.drawable.post_share_02);
	        ShareControl.getInstance().initConfig(this,image,shareUrl,title,title).openShare(this,false);
			break;
		}
	}
	
	//页面删除时清空掉WebView占用的内存空间
	@Override
	protected void onDestroy() {
		// Dismissed here because showProgressBar(false) only hides the dialog, and it should close
		// with the activity.
		mProgressDialog.dismiss();
		super.onDestroy();
		webView.destroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}
}
