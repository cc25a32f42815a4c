/*
 * Base Activity that connects each screen to the UIEvent bus and offers toast and progress-dialog
 * helpers. onCreate registers the handler from initHandler and onDestroy removes it, so UIEvent
 * messages reach the screen only between those two calls. One progress dialog is built per
 * activity and reused.
 */
package cn.bratania.sports.plank.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import cn.bratania.sports.plank.utils.UIEvent;

/**
 * Subclasses override initHandler to get UIEvent messages; it must return the same Handler in
 * onCreate and onDestroy. onCreate adds no window content.
 */
public class BaseActivity extends Activity {
    /**
     * Created on the first showProgressDialog and kept for the activity's lifetime; later calls
     * only change its message.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIEvent.getInstance().register(initHandler());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIEvent.getInstance().remove(initHandler());
    }

    /**
     * The default supplies no handler; subclasses return the one UIEvent should deliver to.
     */
    protected Handler initHandler() {
        return null;
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
