/*
 * Composes a new forum thread with a title, a body and optional pictures, uploads the pictures one
 * at a time, then posts the thread. send checks both fields and gives each picture a storage key.
 * It appends an [img] tag with the CDN URL for that key to the body and queues the files. The
 * handler takes the head of the queue and uploads it, and each success schedules the next upload.
 * When the queue is empty, sendPost submits the title and the finished body. onActivityResult
 * passes camera, gallery and crop results to the picture controller.
 */
package cn.bratania.sports.plank.activitys.bbs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.BaseActivity;
import cn.bratania.sports.plank.apis.BBSSendApi;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.controllers.SendCasePictureController;
import cn.bratania.sports.plank.controllers.UpLoadImageHelper;
import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.FileInfo;
import cn.bratania.sports.plank.model.PictureInfo;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.score.AvosHelper;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.StringUtil;
import cn.bratania.sports.plank.utils.UIEvent;

import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BBSSendActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the picked pictures and runs the camera, gallery and crop steps.
	 */
	private SendCasePictureController mSendCasePictureController;
	private EditText mEtTitle, mEtDescription;
	/**
	 * Built by send and read by sendPost, so sendPost must only run after send has filled it.
	 */
	private StringBuffer postContent;
	/**
	 * Hint to add pictures; hidden after the first successful picker result and on pads.
	 */
	private View tip;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picker results are ignored.
		if (resultCode == RESULT_OK) {
			if (tip.getVisibility() == View.VISIBLE) {
				tip.setVisibility(View.GONE);
			}
			switch (requestCode) {
			case SendCasePictureController.REQUEST_CODE_PHOTO_GRAPH:
				// The camera writes into the controller's file, so crop that file.
				mSendCasePictureController.startPhotoZoom(Uri.fromFile(mSendCasePictureController.file));
				break;
			case SendCasePictureController.REQUEST_CODE_PHOTO_SELECT:
				// 选择图片
				mSendCasePictureController.startPhotoZoom(data.getData());
				break;
			case SendCasePictureController.REQUEST_CODE_PHOTO_ZOOM:
				// The crop result adds or updates the picture in the controller.
				mSendCasePictureController.updatePicture(data);
				break;
			}

		}
	}

	/**
	 * Upload queue shared by send and the handler; send replaces it with a fresh list on each
	 * attempt.
	 */
	private List<FileInfo> fileInfos;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Uploads run strictly one after another, because the next message is only sent from
			// the success callback.
			case MESSAGE_POST:
				FileInfo info = fileInfos.remove(0);
				UpLoadImageHelper.getInstance().exec(info.getKey(), info.getFilename(), new OnTaskListener() {

					@Override
					public void success(Object result) {
						if (fileInfos.size() > 0) {
							mHandler.obtainMessage(MESSAGE_POST).sendToTarget();
						} else {
							sendPost();
						}
					}

					@Override
					public void error(Object errorCode) {
						// The post is not sent, and the files left in the queue are dropped on the
						// next send.
						showToast(((ResultError) errorCode).getTip());
						dismissProgressDialog();
					}
				});
				break;

			default:
				break;
			}
		}

	};
	private final int MESSAGE_POST = 1;

	private void send() {
		String title = mEtTitle.getText().toString().trim();
		if (StringUtil.isEmpty(title)) {
			showToast("请输入帖子标题");
			return;
		}

		String content = mEtDescription.getText().toString().trim();
		if (StringUtil.isEmpty(content)) {
			showToast("请输入帖子内容");
			return;
		}

		fileInfos = new LinkedList<FileInfo>();
		// Keys take the form "yyyy/MM/dd/<random UUID>", so they are unique per picture and
		// grouped by day.
		String timePath = DateUtil.dateToString(System.currentTimeMillis(), "yyyy/MM/dd");
		String path = null;
		postContent = new StringBuffer(content);

		for (PictureInfo pi : mSendCasePictureController.mPicInfos) {
			FileInfo fileInfo = new FileInfo();
			path = timePath + "/" + UUID.randomUUID();
			fileInfo.setFilename(pi.getFile());
			fileInfo.setKey(path);
			postContent.append("[img]");
			postContent.append("http://images.cdn.example/");
			// The image URL in the body uses the same key as the upload, so the link points at the
			// uploaded file.
			postContent.append(path);
			postContent.append("[/img]");
			fileInfos.add(fileInfo);
		}
		showProgressDialog("正在发布");
		// With no pictures the thread is posted at once.
		if (fileInfos.size() > 0) {
			mHandler.obtainMessage(MESSAGE_POST).sendToTarget();
		} else {
			sendPost();
		}

	}

	private void sendPost() {
		// The title is read again from the field, so edits made during uploads are included.
		String title = mEtTitle.getText().toString().trim();

		PlankUser user = LoginManager.getInstance().getCurUserInfo();
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", user.getOpenId());
		// Any login type other than QQ is sent as "weibo".
		params.put("type", user.getType() == AvosHelper.TYPE_LOGIN_QQ ? "qq" : "weibo");
		params.put("atc_title", title);
		params.put("atc_content", postContent.toString());

		showProgressDialog("发布中");
		new BBSSendApi(new OnTaskListener() {

			@Override
			public void success(Object result) {
				dismissProgressDialog();
				LogUtils.d("success");
				// Event 0 is raised on success before the screen closes.
				UIEvent.getInstance().notifications(0);
				finish();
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
		setContentView(R.layout.activity_bbs_send);

		findViewById(R.id.returnBtn).setOnClickListener(this);
		mSendCasePictureController = new SendCasePictureController(BBSSendActivity.this, findViewById(R.id.parent));
		mEtTitle = (EditText) findViewById(R.id.bbs_title);
		mEtDescription = (EditText) findViewById(R.id.bbs_content);
		findViewById(R.id.right_btn).setOnClickListener(this);

		tip = findViewById(R.id.img_add_tip);
		// On pads the picture grid shows 8 columns and the hint is never shown.
		if (MainApplication.isPad == 1) {
			tip.setVisibility(View.GONE);
			mSendCasePictureController.setNumColumns(8);
		}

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
