/*
 * Reads and writes the sound tip and push switches in the private setting.conf preferences; both
 * default to true when unset. setPush also acts on the push service: turning it off unregisters
 * the device, and turning it on registers it under the current user's uid only when the account's
 * need-push flag is set and someone is logged in, and otherwise unregisters. The stored flag is
 * written after that call whatever its outcome, and registration success or failure is only
 * logged.
 */
package cn.bratania.sports.plank.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.AccountInfo;

import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

public class SettingHelper {
	
	
	private SharedPreferences sh;
	private SharedPreferences.Editor editor;
	
	private static SettingHelper single;
	private Context context;
	
	@SuppressLint("CommitPrefEdits")
	private SettingHelper(Context context){
		this.context = context;
		sh = context.getSharedPreferences("setting.conf", Context.MODE_PRIVATE);
		// One editor is created here and reused by both setters, each of which commits right after
		// its put.
		editor = sh.edit();
	}
	
	public static SettingHelper getInstance(Context context){
		if(single == null){
			return new SettingHelper(context);
		}else
			return single;
	}
	
	public Boolean hasSoundTip(){
		return sh.getBoolean("sound_tip", true);
	}
	
	public void setSoundTip(Boolean b){
		editor.putBoolean("sound_tip", b);
		editor.commit();
	}
	
	public Boolean hasPush(){
		return sh.getBoolean("push_tip", true);
	}
	
	public void setPush(Boolean b){
		if(!b){
			XGPushManager.unregisterPush(context);
        }else{
        	boolean needPush=AccountInfo.getNeedPush(context);
        	if(needPush&&LoginManager.getInstance().isLogin()){
				String globalKey =LoginManager.getInstance().getCurUserInfo().uid;
				LogUtils.e("绑定"+globalKey );
				XGPushManager.registerPush(context,globalKey,new XGIOperateCallback() {
        			 @Override
        			 public void onSuccess(Object data, int flag) {
            			 LogUtils.e("绑定成功");
        			 }
        			 @Override
        			 public void onFail(Object data, int errCode, String msg) {
        				 LogUtils.e("绑定失败"+msg);
        			 }
        			});
			}else{
				XGPushManager.unregisterPush(context);
				LogUtils.e("不绑定");
			}
        }
		editor.putBoolean("push_tip", b);
		editor.commit();
	}
}
