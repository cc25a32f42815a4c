/*
 * A settings screen whose views are injected from xUtils annotations. Two check boxes mirror the
 * sound and push preferences kept by SettingHelper, and the screen also shows the app version and
 * offers an update check, an about page and logout. After confirmation, logout clears the login,
 * the loaded-score flags, the "user_plan" preferences and the push registration. The logout row is
 * shown only to a logged-in user, and the check is repeated on restart.
 */
package cn.bratania.sports.plank.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.helper.SettingHelper;
import cn.bratania.sports.plank.helper.VersionHelper;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.score.DataHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.update.UmengUpdateAgent;

public class Setting extends BaseActivity {

    /**
     * The same "user_plan" file that PlanWebView writes; it is cleared here on logout.
     */
    public SharedPreferences userPlanShared;

    @ViewInject(R.id.setting_version)
    private TextView version;
    @ViewInject(R.id.setting_sound_tip)
    private CheckBox soundTip;

    @ViewInject(R.id.setting_push_tip)
    private CheckBox pushTip;

    @ViewInject(R.id.setting_logout)
    private LinearLayout logout_layout;

    /**
     * One listener serves both boxes, telling them apart by identity; each change is saved
     * immediately.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean checked) {
            if (view == soundTip) {
                //保存用户偏好选择
                SettingHelper.getInstance(Setting.this).setSoundTip(checked);
            } else if (view == pushTip) {
                SettingHelper.getInstance(Setting.this).setPush(checked);
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting);
        // Injection must follow setContentView and come before any annotated field is used.
        ViewUtils.inject(this);

        userPlanShared = this.getSharedPreferences("user_plan", MODE_PRIVATE);

        version.setText("V" + VersionHelper.getVersion(this));

        // Each box's checked state is set before its listener is attached, so the initial values
        // are not written back.
        soundTip.setChecked(SettingHelper.getInstance(this).hasSoundTip());
        soundTip.setOnCheckedChangeListener(listener);

        pushTip.setChecked(SettingHelper.getInstance(this).hasPush());
        pushTip.setOnCheckedChangeListener(listener);

        // onCreate only hides the row for a logged-out user. onRestart re-checks in both
        // directions after the user returns from another screen, e.g. after logging in.
        if (!LoginManager.getInstance().isLogin()) {
            logout_layout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (!LoginManager.getInstance().isLogin()) {
            logout_layout.setVisibility(View.GONE);
        }else{
            logout_layout.setVisibility(View.VISIBLE);
        }

    }

    @OnClick({R.id.returnBtn, R.id.setting_logout, R.id.setting_aboutus,R.id.setting_check_new_version})
    public void onClickImpl(View v) {
        switch (v.getId()) {
            case R.id.returnBtn:
                finish();
                break;
            case R.id.setting_check_new_version:
                // Asks the update agent to check for a new version right away.
                UmengUpdateAgent.forceUpdate(Setting.this);
                break;
            case R.id.setting_aboutus:
                startActivity(new Intent(Setting.this, LocalWebView.class).putExtra("url", "http://clans.fitness.example/html5/AboutUs.html"));
                break;
            case R.id.setting_logout:
                // The positive button, labelled cancel, has no listener and only closes the
                // dialog; the negative button, labelled confirm, performs the logout.
                new AlertDialog.Builder(Setting.this).setMessage("您确定要退出登录吗?").setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginManager.getInstance().logout();
                        DataHelper.clearAllHasLoad();
                        // commit clears the saved plan synchronously, before push is unregistered
                        // and the screen closes.
                        userPlanShared.edit().clear().commit();
                        XGPushManager.unregisterPush(Setting.this);
                        showToast("成功退出登录");
                        finish();
                    }
                }).show();
                break;
        }
    }
}
