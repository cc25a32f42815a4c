/*
 * Posts a reply to the thread whose id arrives in the "tid" extra. send trims and checks the text,
 * then sends it with the user's open id, login type and thread id. On success the screen closes
 * and raises UI events 1 and 0. On error it shows the server's tip and stays open for a retry.
 */
package cn.bratania.sports.plank.activitys.bbs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.BaseActivity;
import cn.bratania.sports.plank.apis.BBSSendCommentApi;
import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.score.AvosHelper;
import cn.bratania.sports.plank.utils.StringUtil;
import cn.bratania.sports.plank.utils.UIEvent;

import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class BBSSendCommentActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtComment;
	/**
	 * Thread id from the intent, sent as the "tid" parameter.
	 */
	private String tid;

	private void send() {
		String comment = mEtComment.getText().toString().trim();
		if (StringUtil.isEmpty(comment)) {
			showToast("请输入评论内容");
			return;
		}
		// Trimmed text needs at least 4 characters: "abc" is rejected and "abcd" is accepted.
		if (comment.length() < 4) {
			showToast("请输入3个字以上的评论");
			return;
		}

		// Needs a logged-in user; the detail screen only opens this screen after a login check.
		PlankUser user = LoginManager.getInstance().getCurUserInfo();
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", user.getOpenId());

		// Any login type other than QQ is sent as "weibo".
		params.put("type", user.getType() == AvosHelper.TYPE_LOGIN_QQ ? "qq" : "weibo");
		params.put("atc_content", comment);
		params.put("tid", tid);

		showProgressDialog("发布中");
		new BBSSendCommentApi(new OnTaskListener() {

			@Override
			public void success(Object result) {
				dismissProgressDialog();
				LogUtils.d("success");
				finish();
				// Event 1 is raised before event 0, after the screen is set to finish.
				UIEvent.getInstance().notifications(1);
				UIEvent.getInstance().notifications(0);
			}

			@Override
			public void error(Object errorCode) {
				dismissProgressDialog();
				showToast(((ResultError) errorCode).getTip());
			}
		}).httpPost(params);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_send_comment);

		findViewById(R.id.returnBtn).setOnClickListener(this);
		mEtComment = (EditText) findViewById(R.id.bbs_comment);
		findViewById(R.id.right_btn).setOnClickListener(this);

		tid = getIntent().getStringExtra("tid");
		LogUtils.d("tid  " + tid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBtn:
			finish();
			break;
		case R.id.right_btn:
			send();
			break;
		}

	}

}
