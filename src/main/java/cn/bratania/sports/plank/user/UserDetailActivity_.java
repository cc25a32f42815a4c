/*
 * Shows a user's profile screen. Callers build the launch with
 * intent(context).globalKey(key).start(), and onCreate compares that extra with the account saved
 * through AccountInfo. The name and avatar are filled only when the two keys match; otherwise the
 * views keep their layout defaults. The return button just finishes the activity.
 */
package cn.bratania.sports.plank.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.cache.ImageLoaderOptions;
import cn.bratania.sports.plank.model.AccountInfo;
import cn.bratania.sports.plank.model.UserObject;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用户资料页：显示本机保存的账号（global_key 与传入的一致时）的头像和昵称。
 */
public class UserDetailActivity_ extends Activity {

    /**
     * Extra name shared by IntentBuilder_.globalKey and onCreate; both sides must use it, or the
     * lookup never matches.
     */
    private static final String GLOBAL_KEY = "globalKey";

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws at this
        // call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_detail);
        findViewById(R.id.returnBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        UserObject user = AccountInfo.loadAccount(this);
        // equals is called on the saved key, so a missing extra (null) just fails the match
        // instead of throwing.
        if (user != null && user.global_key != null && user.global_key.equals(getIntent().getStringExtra(GLOBAL_KEY))) {
            ((TextView) findViewById(R.id.user_detail_name)).setText(user.name);
            ImageLoader.getInstance().displayImage(user.avatar, (ImageView) findViewById(R.id.user_detail_head),
                    ImageLoaderOptions.getUserCenterOptions());
        }
    }

    /**
     * Fluent builder: the constructor targets this activity, globalKey adds the only extra, and
     * start launches with the context given to intent().
     */
    public static class IntentBuilder_ {

        private Context context;
        private Intent intent;

        public IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, UserDetailActivity_.class);
        }

        public IntentBuilder_ globalKey(String globalKey) {
            intent.putExtra(GLOBAL_KEY, globalKey);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }
    }
}
