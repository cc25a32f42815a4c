/*
 * Lets the user log in with Sina, QQ or WeChat through LoginManager, which reports back by sending
 * messages to mHandler. isLoggingIn blocks a second login request until any message arrives. For
 * message 0 it checks LoginManager.isLogin: on success it sets RESULT_OK, sends what 7 to the
 * application's refreshHandler when one exists, and finishes; otherwise it sets RESULT_CANCELED
 * and shows a failure toast. Messages 1 and 2 log out and show a failure or timeout toast, and
 * message 3 shows a spinner dialog. onActivityResult passes every result on to
 * LoginManager.sinaLogin.
 */
package cn.bratania.sports.plank.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.login.LoginManager;

import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LoginActivity extends BaseActivity {
    /**
     * Set in onCreate from getApplication; the handler uses it to reach refreshHandler after a
     * successful login.
     */
    public MainApplication mainApplication;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message, even 3, which only shows the dialog, clears the flag, so the buttons
            // accept a new click again.
            isLoggingIn = false;
            switch (msg.what) {
                case 0:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            // Success is judged from LoginManager's state, not from the message,
                            // so message 0 can still end in failure.
                            if (LoginManager.getInstance().isLogin()){
                                LogUtils.d("成功");
                                setResult(RESULT_OK);

                                dismissProgressDialog();
                                // refreshHandler exists only once the user center tab was created.
                                if (mainApplication.refreshHandler != null) {
                                    Message refreshHandlerMessage = mainApplication.refreshHandler.obtainMessage();
                                    refreshHandlerMessage.what = 7;
                                    mainApplication.refreshHandler.sendMessage(refreshHandlerMessage);
                                }
                                finish();
                            }else {
                                LogUtils.d("失败");

                                setResult(RESULT_CANCELED);
                                dismissProgressDialog();
                                Toast.makeText(LoginActivity.this,getString(R.string.login_failed),Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;

                case 1:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            // The failure and timeout cases differ only in the toast text they
                            // show.
                            LoginManager.getInstance().logout();
                            Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case 2:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgressDialog();
                            LoginManager.getInstance().logout();
                            Toast.makeText(LoginActivity.this, getString(R.string.login_time_out), Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case 3:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showProgressDialog("登录中...");
                        }
                    });

                default:
                    break;
            }
        }
    };

    private ProgressDialog mProgressDialog;

    private boolean isLoggingIn = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        mainApplication = (MainApplication)getApplication();

        findViewById(R.id.login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each button gets its own listener that carries its platform into the LoginManager call.
        findViewById(R.id.login_btn_sina).setOnClickListener(login(SHARE_MEDIA.SINA));
        findViewById(R.id.login_btn_qq).setOnClickListener(login(SHARE_MEDIA.QQ));
        findViewById(R.id.login_btn_weixin).setOnClickListener(login(SHARE_MEDIA.WEIXIN));

    }

    private View.OnClickListener login(final SHARE_MEDIA type){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one request runs at a time; clicks while isLoggingIn is true are ignored.
                if (!isLoggingIn){
                    isLoggingIn = true;
                    LoginManager.getInstance().login(LoginActivity.this,type,mHandler);
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code, and LoginManager decides what to do
        // with it.
        LoginManager.getInstance().sinaLogin(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void showProgressDialog(String message) {
        // Created on first use and then reused; it cannot be cancelled, so it closes only through
        // dismissProgressDialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    @Override
    protected void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is not showing, so onDestroy and the
        // handler can call it at any time.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
