/*
 * Shows a paged forum thread list in an XListView with pull-to-refresh and pull-to-load-more. A
 * refresh resets the page counter to 1, and each load fetches one page through GetBBSList. A
 * successful page 1 replaces the adapter contents, later pages are appended, and the counter
 * advances only on success. Tapping a row opens the thread detail, and the send button opens the
 * compose screen or, when logged out, the login screen.
 */
package cn.bratania.sports.plank.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.LoginActivity;
import cn.bratania.sports.plank.activitys.bbs.BBSDetailActivity;
import cn.bratania.sports.plank.activitys.bbs.BBSSendActivity;
import cn.bratania.sports.plank.adapter.BBSListAdapter;
import cn.bratania.sports.plank.apis.GetBBSList;
import cn.bratania.sports.plank.dao.ResultBBSItem;
import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.BBSItem;
import cn.bratania.sports.plank.utils.DeviceUtils;
import cn.bratania.sports.plank.view.XListView;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

public class BBSFragment extends BaseFragment implements View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener{

	
	private XListView xListView;
	
	/**
	 * Set by this fragment's first view.
	 */
	private Activity mActivity;
	
	private BBSListAdapter mAdapter;
	
	/**
	 * Next page to request. It starts at 1 on refresh and rises by one after each page that
	 * returns a non-null list.
	 */
	private int page;
	public static BBSFragment newInstance(){
		return new BBSFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bbs, null);
		if(mActivity == null){
	    mActivity = getActivity();
		}
		 mAdapter = new BBSListAdapter(getActivity());
		xListView = (XListView)view.findViewById(R.id.list);
		xListView.setAdapter(mAdapter);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		view.findViewById(R.id.send).setOnClickListener(this);
		
		// Starts the first fetch as soon as the view exists, so the list fills without a pull
		// gesture.
		onRefresh();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send://发帖
			if(LoginManager.getInstance().isLogin()){
				startActivity(new Intent(mActivity,BBSSendActivity.class));
			}else{
				startActivity(new Intent(mActivity,LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onRefresh() {
		page = 1;
		load(page);
	}

	@Override
	public void onLoadMore() {
		load(page);
	}

	/**
	 * The parameter shadows the field. The parameter decides replace versus append, and the field
	 * is advanced through BBSFragment.this.
	 */
	private void load(final int page){
		new GetBBSList(new OnTaskListener() {
			
			@Override
			public void success(Object result) {
				// Both spinners are stopped whichever gesture started the load, because the
				// callback does not know which one it was.
				xListView.stopLoadMore();
				xListView.stopRefresh();
				ArrayList<BBSItem> items = ((ResultBBSItem)result).getBbsItems();
				if(items == null){
					LogUtils.d("bbsitem is null");
				}else{
					if(page == 1){
						mAdapter.setList(items);
					}else{
						mAdapter.putList(items);
					}
					// Example: refresh loads page 1 and replaces the list, so the counter becomes
					// 2; load-more then fetches page 2, appends it, and the counter becomes 3.
					BBSFragment.this.page ++;
				}
			}
			
			@Override
			public void error(Object errorCode) {
				xListView.stopLoadMore();
				xListView.stopRefresh();
				// The error object is cast to ResultError, and its tip text is shown as a toast.
				Toast.makeText(mActivity, ((ResultError)errorCode).getTip(), Toast.LENGTH_SHORT).show();
			}
		}).httpGet("http://bbs.example/index.php?m=plank&c=threadv1&fid=2&page="+page);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Row 0 is ignored and later rows are shifted down by one before the adapter lookup, so
		// list position 3 reads adapter item 2.
		if(position != 0){
			if(!DeviceUtils.isNetworkConnected(getActivity())){
				showToast("网络连接不正常，请检查网络");
			}else{
				BBSItem item = (BBSItem)mAdapter.getItem(position -1);
				if(item != null){
					startActivity(new Intent(mActivity,BBSDetailActivity.class).putExtra("tid", item.getTid()));
				}
			}
		}
		
	}

}
