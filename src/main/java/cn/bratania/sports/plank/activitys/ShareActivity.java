/*
 * Shows a finished plank result: the time, a best-score line, a tip, and outside challenge mode a
 * calorie estimate, then lets the user share a picture of the result panel or leave. onCreate
 * reads the grade, challenge flag and target time from the launching Intent, and initTip picks the
 * tip text, may start a star animation and sets needTip as a side effect. The share button turns
 * shareLy into an image, builds a link from the user's uid and the grade, and hands both to
 * ShareControl. onActivityResult passes returned results to the SSO handler for that request code
 * so the share login can finish, and leaving with needTip set posts a UIEvent notification first.
 */
package cn.bratania.sports.plank.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.cache.ImageLoaderOptions;
import cn.bratania.sports.plank.controllers.ShareControl;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;
import cn.bratania.sports.plank.utils.ExerciseResult;
import cn.bratania.sports.plank.utils.MiniBitmap;
import cn.bratania.sports.plank.utils.ShareTipHelper;
import cn.bratania.sports.plank.utils.UIEvent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.DecimalFormat;

@SuppressLint("NewApi")
public class ShareActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Plank time from the "grade" extra, 0 when absent; used for the displayed time, the level,
	 * the calorie estimate and the share link.
	 */
	private long grade;
	/**
	 * Challenge mode flag from the launching Intent: it hides the calorie line and makes initTip
	 * compare grade with maxTime.
	 */
	private boolean challage;
	private View shareLy;
	private ImageView userImg;
	private View share_btn;
	private View cancel_btn;
	private TextView shareTime;
	private ShareControl share;
	/**
	 * Challenge target from the "max_time" extra, -1 when absent, so with a non-negative grade the
	 * failure branch in initTip is not taken.
	 */
	private long maxTime;
	/**
	 * Holds the text chosen by initTip, which also returns it.
	 */
	private String tip;

	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		grade = intent.getLongExtra("grade", 0);
		challage = intent.getBooleanExtra("challage", false);
		maxTime = intent.getLongExtra("max_time", -1);

		// Reset before initTip runs, because initTip may set it to true.
		needTip = false;
		setContentView(R.layout.activity_share);
		userImg = (ImageView) findViewById(R.id.user_img);
		share_btn = findViewById(R.id.share_btn);
		share_btn.setOnClickListener(this);
		cancel_btn = findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);
		((TextView) cancel_btn).setText(Html.fromHtml("<u>低调路过</u>"));
		// Formatted once and reused for both the big timer and the bottom time line.
		String gradeStr = DateUtil.longToTimeMSs(grade);
		TextView timer = (TextView) findViewById(R.id.timer);
		timer.setText(gradeStr);

		((TextView) findViewById(R.id.tip)).setText(initTip());

		shareLy = findViewById(R.id.share_info);

		// 底部时间
		shareTime = (TextView) findViewById(R.id.share_time);
		shareTime.setText(gradeStr);

		// shareLy is the panel that onClick turns into the shared picture through
		// MiniBitmap.convertViewToBitmap.
		shareLy.setDrawingCacheEnabled(true);
		TextView highScore = (TextView) findViewById(R.id.high_score);
		highScore.setText(getString(R.string.share_high_score_tips,
				DateUtil.longToTimeMSs(DataHelper.getMaxScore())));

		mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, "My Lock");

		mWakeLock.acquire();
		mWakeLock.release();

		if (challage) {
			findViewById(R.id.calorie_tip).setVisibility(View.GONE);
		} else {
			findViewById(R.id.calorie_tip).setVisibility(View.VISIBLE);

			// Integer division drops the remainder: grade 90000 gives 15 kcal and 15 / 150 = 0.1
			// can, while 11999 gives only 1 kcal.
			int calorie = (int) (grade / 6000L);// 每分钟10大卡
			float coke = calorie / 150f;// 一罐可乐热量
			// "#.##" keeps at most two decimals and drops trailing zeros, so 0.10 prints as "0.1".
			DecimalFormat decimal = new DecimalFormat("#.##");
			String tip = String.format("消耗热量%1$s大卡 ≈ %2$s罐可乐", calorie,
					decimal.format(coke));
			((TextView) findViewById(R.id.calorie_tip)).setText(tip);
		}

		// The avatar loads 200 ms later on the main-thread handler, and only when a user with a
		// head URL exists; otherwise the layout's default image stays.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				PlankUser user = LoginManager.getInstance().getCurUserInfo();
				if (user != null && user.getHeadUrl() != null) {
					ImageLoader.getInstance().displayImage(user.getHeadUrl(),
							userImg, ImageLoaderOptions.getShareDefaultUser(),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);

								}
							});
				}
			}
		}, 200);

	}

	/**
	 * Created when the activity object is built on the main thread, so the posted avatar runnable
	 * runs there as well.
	 */
	Handler handler = new Handler();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn:
			// The title depends on the grade, and the link carries the current user's uid and the
			// raw grade.
			String title = ShareTipHelper.getShareTip(grade);
			String content = getResources().getString(R.string.share_content);
			String url = String
					.format("http://share.sports-app.example/index.php?s=Share&objectId=%1$s&seconds=%2$s", LoginManager
							.getInstance().getCurUserInfo().uid, grade);
			// The image reflects how shareLy looks at click time, including the avatar if it has
			// loaded by then.
			UMImage image = new UMImage(ShareActivity.this, MiniBitmap.convertViewToBitmap(shareLy));
			share = ShareControl.getInstance().initConfig(this, image, url, title, content);
			share.openShare(this, false);
			break;
		case R.id.cancel_btn:
			// needTip is only set by initTip, when today's plan time was reached.
			if (needTip) {
				UIEvent.getInstance().notifications(5);
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 是否需要发送推送提醒
	 */
	private boolean needTip = false;

	/**
	 * Builds the tip in a fixed order: the daily-plan check comes first and returns early when the
	 * plan count is met exactly; otherwise the tip comes from challenge success or failure, or
	 * from the grade level.
	 */
	private String initTip() {
		// 检测今天计划是否完成
		ExerciseResult result = ExerciseIntensityUtil.getInstance().getExerciseResult();
		// needTip becomes true whenever the grade reaches today's target time and hasCount is at
		// most toDayCount, while the star appears only when the two counts are equal.
		if (result != null && grade >= result.getToDayTime()) {
			if (result.getHasCount() <= result.getToDayCount()) {
				needTip = true;
			}
			// 每日完成计划提示
			if (result.getHasCount() == result.getToDayCount()) {
				ImageView imageView = (ImageView) findViewById(R.id.star);
				imageView.setVisibility(View.VISIBLE);
				// The animation resource is set as the background and then started from that
				// background drawable.
				imageView.setBackgroundResource(R.anim.anim_star);
				animationDrawable = (AnimationDrawable) imageView
						.getBackground();
				animationDrawable.start();
				return "哇哦，今天的训练计划完成了。";
			}
		}
		// 挑战模式超越
		if (challage) {
			tip = "挑战" + DateUtil.longToTimeString(grade) + "，\n恭喜挑战成功,再接再厉！！！";

			// A grade below the target is a failure; the first failure text is used only for a
			// target of exactly 30000, and any other target uses the second.
			if (grade < maxTime) {
				if (maxTime == 30000) {
					tip = getResources().getString(
							R.string.challenge_failed_tip1);
				} else {
					tip = getResources().getString(
							R.string.challenge_failed_tip2);
				}
			} else {
				tip = getString(R.string.challenge_header,
						DateUtil.longToTimeString(grade));
				// In challenge mode levels 0 and 1 share the first tail text, while outside
				// challenge mode level 0 has its own.
				switch (getGradeLevel(grade)) {
				case 0:
				case 1:
					tip = tip + getString(R.string.result_tail_tip1);
					break;
				case 2:
					tip = tip + getString(R.string.result_tail_tip2);
					break;
				case 3:
					tip = tip + getString(R.string.result_tail_tip3);
					break;
				case 4:
					tip = tip + getString(R.string.result_tail_tip4);
					break;
				case 5:
					tip = tip + getString(R.string.result_tail_tip5);
					break;
				}
			}
		} else {
			switch (getGradeLevel(grade)) {
			case 0:
				tip = getString(R.string.result_tail_tip0);
				break;
			case 1:
				tip = getString(R.string.result_tail_tip1);
				break;
			case 2:
				tip = getString(R.string.result_tail_tip2);
				break;
			case 3:
				tip = getString(R.string.result_tail_tip3);
				break;
			case 4:
				tip = getString(R.string.result_tail_tip4);
				break;
			case 5:
				tip = getString(R.string.result_tail_tip5);
				break;
			}
		}
		return tip;
	}

	private AnimationDrawable animationDrawable;

	/**
	 * plank,获得当前成绩等级
	 */
	private int getGradeLevel(long grade) {
		// Maps the grade to levels 0–5 with cut-offs at 30000, DateUtil.ONE_MINUTE, 90000, 120000
		// and 150000; for example, 100000 is at least 90000 but under 120000, so it is level 3.
		return (grade < 30000) ? 0 : (grade < DateUtil.ONE_MINUTE) ? 1
				: (grade < 90000) ? 2 : (grade < 120000) ? 3
						: (grade < 120000 + 30000) ? 4 : 5;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a non-null handler registered for this request code gets the result.
		UMSsoHandler ssoHandler = ShareControl.getInstance().getController().getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
