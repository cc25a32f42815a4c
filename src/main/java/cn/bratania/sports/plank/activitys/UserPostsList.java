/*
 * Lists the logged-in user's forum posts in a paged pull-to-refresh list, opens a post on tap and
 * deletes one on long press after a confirmation dialog. openId and type are read once in onCreate
 * and sent with every list request. onRefresh and onLoadMore both go through load, which replaces
 * the adapter's list for page 1 and appends for later pages, and advances page only when a
 * non-null list arrives. After a delete, onRefresh runs on a success or failure reply, but not
 * after a JSON error, so the list reloads from page 1.
 */
package cn.bratania.sports.plank.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.bbs.BBSDetailActivity;
import cn.bratania.sports.plank.adapter.BBSListAdapter;
import cn.bratania.sports.plank.apis.GetBBSList;
import cn.bratania.sports.plank.dao.ResultBBSItem;
import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.helper.VibratorHelper;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.BBSItem;
import cn.bratania.sports.plank.utils.DeviceUtils;
import cn.bratania.sports.plank.utils.HttpUtils;
import cn.bratania.sports.plank.view.XListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPostsList extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.user_posts_list)
	private XListView xListView;
	private BBSListAdapter mAdapter;
	/**
	 * Next page to request: set to 1 by onRefresh and raised by one after each page that returns a
	 * non-null list.
	 */
	private int page;
	private Context context;
	private String openId;
	private int type;
	private HttpUtils http;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_posts_list);
		if (!LoginManager.getInstance().isLogin()) {
			finish();
		}
		context = this;
		openId = LoginManager.getInstance().getCurUserInfo().getOpenId();
		type = LoginManager.getInstance().getCurUserInfo().getType();
		ViewUtils.inject(this);
		mAdapter = new BBSListAdapter(this);
		xListView.setAdapter(mAdapter);
		// Both pull directions are enabled; through setXListViewListener they call onRefresh and
		// onLoadMore.
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setOnItemLongClickListener(itemLongClickListener);
		// The first load starts here; http, assigned just after, is only read later in the delete
		// callbacks.
		onRefresh();
		http = HttpUtils.getInstance();
	}

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			VibratorHelper.longClick(UserPostsList.this);
			// Position 0 is treated as the list header, so the adapter index is position - 1; for
			// example, a long press at position 3 targets adapter item 2.
			if (position - 1 < 0) {
				showToast("删除出现异常,暂不能删除");
			} else {
				BBSItem item = (BBSItem) mAdapter.getItem(position - 1);
				// The openid and type are read again at long-press time and kept as finals for the
				// dialog callback.
				final String openid = LoginManager.getInstance()
						.getCurUserInfo().getOpenId();
				final int type = LoginManager.getInstance().getCurUserInfo()
						.getType();
				final String tid = item.getTid();

				// The positive button, labelled 取消, does nothing; the delete request runs from the
				// negative button, labelled 确定.
				new AlertDialog.Builder(UserPostsList.this)
						.setMessage("您确定要删除帖子《" + item.getSubject() + "》吗?")
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// The delete request sends the current openid, the post's
										// tid and the user type.
										String url = "http://forum.sports-app.example/index.php?m=plank&c=delpost&openid="
												+ openid
												+ "&tid="
												+ tid
												+ "&type=" + type;
										http.get(UserPostsList.this, url,null,null,
												new HttpUtils.RequestCallBack<String>() {

													@Override
													public void onFailure(
															String res) {
														showToast("服务器异常，请稍后重新操作");
													}

													@Override
													public void onSuccess(
															HttpUtils.ResponseInfo<String> res) {
														String result = res.result;
														try {
															JSONObject json = new JSONObject(
																	result);
															// Only a "state" value of "success" counts as
															// deleted; any other value shows the failure toast,
															// and a missing key or unparsable reply goes to the
															// catch with the raw reply shown.
															if (json.getString(
																	"state")
																	.equals("success")) {
																showToast("删除成功");
															} else {
																showToast("删除失败,请稍后重试");
															}
															// Reloads from page 1 whether the server reported
															// success or failure.
															onRefresh();
														} catch (JSONException e) {
															showToast("删除出现异常,请稍后重试"
																	+ result);
														}
													}
												});

									}
								}).show();

			}
			return true;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 打开论坛详情
		if (position == 0) {
			return;
		}
		if (DeviceUtils.isNetworkConnected(this)) {
			BBSItem item = (BBSItem) mAdapter.getItem(position - 1);
			if (item != null) {
				startActivity(new Intent(this, BBSDetailActivity.class).putExtra(
						"tid", item.getTid()));
			}
		} else {
			showToast("网络连接不正常，请检查网络");
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRefresh() {
		page = 1;
		load(page);
	}

	@Override
	public void onLoadMore() {
		// Uses page as the last success left it: after page 1 loads, page is 2, so the next pull
		// asks for page 2; a null list leaves page unchanged, so the same page is asked for again.
		load(page);
	}

	private void load(final int pageToLoad) {

		new GetBBSList(new OnTaskListener() {

			@Override
			public void success(Object result) {
				// Both indicators are stopped, because either a refresh or a load-more may have
				// started this request.
				xListView.stopLoadMore();
				xListView.stopRefresh();
				ArrayList<BBSItem> items = ((ResultBBSItem) result).getBbsItems();
				if (items == null) {
					LogUtils.d("bbsitem is null");
				} else {
					// pageToLoad is the captured request number, so a page-1 reply replaces the
					// list even if page changed meanwhile.
					if (pageToLoad == 1) {
						mAdapter.setList(items);
					} else {
						mAdapter.putList(items);
					}
					page++;
				}
			}

			@Override
			public void error(Object errorCode) {
				// On error the indicators stop and the ResultError tip is shown; page is left
				// unchanged.
				xListView.stopLoadMore();
				xListView.stopRefresh();
				Toast.makeText(UserPostsList.this,
						((ResultError) errorCode).getTip(), Toast.LENGTH_SHORT)
						.show();
			}
		}).httpGet(
				"http://forum.sports-app.example/index.php?m=plank&c=userpost&page="
						+ pageToLoad + "&openid=" + openId + "&type=" + type);
	}

	@OnClick(R.id.returnBtn)
	public void onclick(View v) {
		if (v.getId() == R.id.returnBtn) {
			finish();
		}
	}

}
