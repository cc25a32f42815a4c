/*
 * Plays a splash animation for one second, then opens either the instruction guide or MainActivity
 * depending on a stored preference, and finishes itself in both cases.
 */
package cn.bratania.sports.plank.activitys.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.BaseActivity;
import cn.bratania.sports.plank.activitys.MainActivity;
import cn.bratania.sports.plank.controllers.SharedPreferencesHelper;

import com.lidroid.xutils.util.LogUtils;

/**
 * 启动界面
 */
public class WelcomeActivity extends BaseActivity {
	private View mRlWelcome = null;

	private Animation mAnimationWelcome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		mRlWelcome = findViewById(R.id.icon);
		mAnimationWelcome = AnimationUtils.loadAnimation(this, R.anim.welcome);
		// These fill settings keep the animation's last frame on screen instead of snapping back
		// to the start.
		mAnimationWelcome.setFillEnabled(true);
		mAnimationWelcome.setFillAfter(true);
		mRlWelcome.setAnimation(mAnimationWelcome);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				LogUtils.d("start");
				// The stored flag alone picks the next screen; each branch starts it before
				// finishing the splash.
				if (SharedPreferencesHelper.getInstance().instractionIsFirst()) {
					LogUtils.d("InstructionActivity");
					startActivity(new Intent(WelcomeActivity.this,
							InstructionActivity.class));
					finish();
				} else {
					LogUtils.d("MainActivity");
					startActivity(new Intent(WelcomeActivity.this,
							MainActivity.class));
					finish();
				}
			}
		}, 1000);
	}

}
