/*
 * Shows a bind screen whose button starts binding through LoginManager.bingWx with this activity
 * as listener, shows a progress dialog, and on success opens PKListWebView for the bound uid.
 */
package cn.bratania.sports.plank.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;

/**
 * 绑定微信
 */

public class WxBindActivity extends BaseActivity implements View.OnClickListener,OnTaskListener {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pk_bind);
		findViewById(R.id.returnBtn).setOnClickListener(this);
		findViewById(R.id.bind_wx).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.bind_wx:
				// Passing this as the listener routes the outcome to success or error below, and
				// both close the progress dialog.
				LoginManager.getInstance().bingWx(this,this);
				showProgressDialog("正在绑定...");
			break;

		default:
			break;
		}
	}
	@Override
	public void success(Object result) {
		dismissProgressDialog();
		showToast("授权成功");
		// finish only marks the activity to close, so the startActivity call after it still opens
		// the list page.
		finish();
		String url = "http://forum.sports-app.example/plugin.php?id=plank_wechat:friendPk&uid=" + LoginManager.getInstance().getWxBingInfo().uid;
		startActivity(new Intent(this,PKListWebView.class).putExtra("url", url));
	}
	@Override
	public void error(Object errorCode) {
		dismissProgressDialog();
		// The raw errorCode object is appended to the toast text.
		showToast("失败123 :" + errorCode);
	}

}
