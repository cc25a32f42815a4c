/*
 * Common base for the app's fragments. On create it registers the Handler returned by initHandler
 * with the UIEvent singleton, and on destroy it removes it, so a subclass receives UI events by
 * overriding initHandler. It also offers toast helpers and one lazily built, reused spinner
 * ProgressDialog.
 */
package cn.bratania.sports.plank.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.bratania.sports.plank.utils.UIEvent;

public abstract class BaseFragment extends Fragment{
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initHandler is called again in onDestroy, so an override must return the same Handler
		// instance each time for the removal to match this registration.
		UIEvent.getInstance().register(initHandler());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UIEvent.getInstance().remove(initHandler());
	}
	
	protected Handler initHandler(){
		return null;
	}
	
	protected void showToast(String message){
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	/**
	 * The dialog is built only on the first call. Later calls reuse it and just update the
	 * cancelable flag and message before showing it again.
	 */
	protected void showProgressDialog(String message,boolean canCacel) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setIndeterminate(false);
		}
		mProgressDialog.setCancelable(canCacel);
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}
	protected void showProgressDialog(String message) {
		showProgressDialog(message, false);
	}
	protected void dismissProgressDialog() {
		// Dismisses only when the dialog exists and is showing, so calling this before any show,
		// or twice, does nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	
	/**
	 *获取与初始化信息的方法放在这个函数中
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
}
