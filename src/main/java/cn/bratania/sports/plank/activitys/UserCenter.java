/*
 * Shows the user center: a header with the logged-in user's avatar and nickname, and a menu of
 * entries for posts, training plan, results, video, about, feedback and settings. ViewUtils.inject
 * binds the annotated view fields and routes menu clicks to onClickListener. setLogin refreshes
 * the header on create and on resume, so returning from LoginActivity shows the new state. Entries
 * that need an account send logged-out users to LoginActivity, and the web entries first pass
 * checkNetConnect and then open a web view activity with a "url" extra.
 */
package cn.bratania.sports.plank.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.cache.ImageLoaderOptions;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.utils.DeviceUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.fb.FeedbackAgent;

public class UserCenter extends BaseActivity {
	private LoginManager lm;
	@ViewInject(R.id.user_center_head_layout)
	private RelativeLayout layout;
	@ViewInject(R.id.user_center_head)
	private ImageView head;
	@ViewInject(R.id.user_center_nickname)
	private TextView nickname;
	private PlankUser user;
	private ImageLoader imageLoader;
	public MainApplication mainApplication;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		// Must follow setContentView, because the injected fields are looked up in that layout,
		// and must come before setLogin, which uses layout, head and nickname.
		ViewUtils.inject(this);
		context = this;
		lm = LoginManager.getInstance();
		imageLoader = ImageLoader.getInstance();
		mainApplication = (MainApplication) getApplication();
		this.setLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on every resume, so a login finished in LoginActivity updates the header
		// without recreating the screen.
		this.setLogin();
	}

	/**
	 * Attached to the header only while logged out, so a tap on the header opens the login screen.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(UserCenter.this, LoginActivity.class));

		}
	};

	/**
	 * When logged in, it clears the header click, loads the avatar with the user-center options
	 * and sets the nickname; otherwise it only attaches the login listener.
	 */
	private void setLogin() {
		if (LoginManager.getInstance().isLogin()) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Removes the login listener that an earlier logged-out call may have
					// attached.
					layout.setOnClickListener(null);
					user = LoginManager.getInstance().getCurUserInfo();
					imageLoader.displayImage(user.getHeadUrl(), head,
							ImageLoaderOptions.getUserCenterOptions(),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
								}
							});
					nickname.setText(user.getName());
				}
			});

		} else {
			layout.setOnClickListener(listener);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!lm.isLogin()) {
			// When the screen returns while logged out, the whole setup is run again, including
			// setContentView and view injection.
			onCreate(null);
		}
	}

	@OnClick({ R.id.user_center_menu_posts, R.id.user_center_menu_plan,
			R.id.user_center_menu_prize, R.id.user_center_menu_video,
			R.id.user_center_menu_about, R.id.user_center_menu_suggest,
			R.id.user_center_menu_setting, R.id.returnBtn })
	public void onClickListener(View v) {

		switch (v.getId()) {
		case R.id.returnBtn:
			this.finish();
			break;
		case R.id.user_center_menu_posts:// 我的帖子

			// Posts need an account; a logged-out tap opens the login screen instead.
			if (lm.isLogin()) {
				startActivity(new Intent(this, UserPostsList.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}

			break;
		case R.id.user_center_menu_plan:// 训练计划

			if (checkNetConnect()) {
				String url = "http://forum.sports-app.example/index.php?m=plank&c=read&tid=2&fid=2&openid=";
				if (LoginManager.getInstance().isLogin()) {
					// The current user's openId is appended, or "0" when logged out, so the plan
					// page opens either way.
					url = url + LoginManager.getInstance().getCurUserInfo().getOpenId();
				} else {
					url = url + "0";
				}
				startActivity(new Intent(context, PlanWebView.class).putExtra(
						"url", url));

			}

			break;
		case R.id.user_center_menu_prize:// 我的战果

			if (lm.isLogin()) {
				if (checkNetConnect()) {
					PlankUser user = LoginManager.getInstance()
							.getCurUserInfo();
					// The head URL is passed through Uri.encode because it sits inside a query
					// parameter; the share link carries only the openId.
					String url = String
							.format("http://203.0.113.10:8002/index.php?m=PlankApi&a=getRecord&uid=%s&imgUrl=%s",
									user.getOpenId(), Uri.encode(user.getHeadUrl()));
					startActivity(new Intent(context, LocalWebView.class)
							.putExtra("url", url)
							.putExtra("shareTitle", "你运动，我给钱，快来挑战plank赢取示例赞助商奖金吧")
							.putExtra(
									"shareUrl",
									"http://203.0.113.10:8002/index.php?m=PlankApi&a=weixin&uid="
											+ user.getOpenId()));
				}
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}

			break;
		case R.id.user_center_menu_video:
			// 官网视频
			if (checkNetConnect()) {
				Intent intent = new Intent(context, LocalWebView.class);
				intent.putExtra("url", "http://api1.fitness-api.example/sports_api/Plank/About/video");
				startActivity(intent);
			}
			break;
		case R.id.user_center_menu_about: // 关于我们
			if (checkNetConnect()) {
				Intent intent = new Intent(context, LocalWebView.class);
				intent.putExtra("url", "http://forum.sports-app.example/recommend/rec.html");
				startActivity(intent);
			}
			break;
		case R.id.user_center_menu_suggest:// 用户反馈
			FeedbackAgent agent = new FeedbackAgent(context);
			// The feedback agent syncs first and then opens its feedback screen.
			agent.sync();
			agent.startFeedbackActivity();
			break;
		case R.id.user_center_menu_setting:// 设置
			startActivity(new Intent(this, Setting.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false and shows a toast when there is no connection; callers then just skip the
	 * action.
	 */
	private boolean checkNetConnect() {

		boolean isok = true;
		isok = DeviceUtils.isNetworkConnected(context);
		if (!isok) {
			showToast("网络连接不正常，请检查网络");
			return false;
		}

		return true;
	}
}
