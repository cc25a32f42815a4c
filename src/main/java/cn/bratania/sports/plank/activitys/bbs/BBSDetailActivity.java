/*
 * Shows one forum thread in a web view managed by the base web activity, with a button to share
 * the thread and a button to reply to it. initView reads the thread id from the intent and builds
 * the page URL with the logged-in user's open id, or "0" when logged out. It adds a "#comment"
 * fragment when a "comment" extra is present. The reply button opens the comment screen, or the
 * login screen when logged out. The handler given to the base class reloads the page on message 1.
 */
package cn.bratania.sports.plank.activitys.bbs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.BaseWebActivity;
import cn.bratania.sports.plank.activitys.LoginActivity;
import cn.bratania.sports.plank.controllers.ShareControl;
import cn.bratania.sports.plank.login.LoginManager;

import com.umeng.socialize.media.UMImage;

import java.util.Random;

@SuppressLint("JavascriptInterface")
public class BBSDetailActivity extends BaseWebActivity {

	/**
	 * Thread id from the "tid" extra, used in the page URL and passed on to the comment screen.
	 */
	private String tid;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				reload();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected Handler initHandler() {
		return handler;
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");

		// Logged-out readers still get a valid query, with "0" in place of an open id.
		String openid = "0";
		if (LoginManager.getInstance().isLogin()) {
			openid = LoginManager.getInstance().getCurUserInfo().getOpenId();
		}
		url = "http://forum.example/index.php?m=plank&c=read&fid=2&tid=" + tid + "&openid=" + openid;
		// Only the extra's presence matters, not its value.
		if (intent.getStringExtra("comment") != null) {
			url += "#comment";
		}

		findViewById(R.id.right_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The title is the fixed tag plus the page title, and the next line turns
						// "...&openid=0#comment" into "...&openid=0&share=1#comment" or
						// "...&openid=0" into "...&openid=0&share=1".
						String title = "#挑战Plank#" + getWebTitle();
						// The flag goes into the query, before any "#comment" fragment.
						String shareUrl = getCurUrl().replaceFirst("(#.*)?$", "&share=1$1");
						// One of the two share images is picked at random on each tap.
						UMImage image = new UMImage(BBSDetailActivity.this, new Random().nextInt(2) == 1 ? R.drawable.post_share_01 : R.drawable.post_share_02);
						ShareControl share = ShareControl.getInstance().initConfig(BBSDetailActivity.this, image, shareUrl, title, title);
						share.openShare(BBSDetailActivity.this, false);
					}
				});
		findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The comment screen reads the current user without checking login, so logged-out
				// users are sent to log in first.
				if (LoginManager.getInstance().isLogin()) {
					startActivity(new Intent(BBSDetailActivity.this, BBSSendCommentActivity.class).putExtra("tid", tid));
				} else {
					startActivity(new Intent(BBSDetailActivity.this, LoginActivity.class));
				}

			}
		});

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_bbs_webview;
	}

	@Override
	protected int getTitleSource() {
		return R.id.title;
	}

	@Override
	protected int getReturnBtn() {
		return R.id.returnBtn;
	}

	@Override
	protected int getProgressBarSource() {
		return R.id.proccess;
	}

	@Override
	protected int getWebViewSource() {
		return R.id.webview;
	}

	@Override
	protected int getFailedSource() {
		return 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared ShareControl singleton configured by the share button.
		ShareControl.getInstance().closeShare();
	}

	/**
	 * Joins the src of every img whose "message" attribute is non-empty with "|", dropping the
	 * trailing separator. It then makes a tap on such an image call the page bridge
	 * imagelistner.openImage with that list and the tapped src.
	 */
	@Override
	public void addJavascript(WebView webview) {
		// 添加图片预览
		webview.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "var urls = '';"
				+ "for(var i=0;i<objs.length;i++) {if(objs[i].attributes['message'] != null&&objs[i].attributes['message'].nodeValue != ''){urls+=objs[i].src+\"|\";}}"
				+ "urls = urls.substring(0,urls.length-1);"
				+ "for(var i=0;i<objs.length;i++) { "
				+ "objs[i].onclick=function()   "
				+ "{  if(this.attributes['message'].nodeValue != '') window.imagelistner.openImage(urls,this.src);   }  " + "}" + "})()");
	}

}
