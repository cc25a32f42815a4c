/*
 * Lazily created singleton that keeps the signed-in user and any wx binding in the private
 * "login_user" preferences. login runs third-party sign-in through SocialController and hands the
 * account to AvosHelper, which reports back on the caller's Handler. saveLoginStatus writes the
 * user fields, and isLogin, getCurUserInfo and getObjectId read the stored uid. bingWx signs in
 * with SHARE_MEDIA.WEIXIN, posts the binding to the forum and stores the returned wx_uid, which
 * hasWxBing and getWxBingInfo read. logout clears every key at once.
 */
package cn.bratania.sports.plank.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.dao.ResultWxBingInfo;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.model.AccountInfo;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.model.UserObject;
import cn.bratania.sports.plank.model.WxBingInfo;
import cn.bratania.sports.plank.score.AvosHelper;
import cn.bratania.sports.plank.utils.HttpUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.SocialController;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录管理, 当前用户保存在 SharedPreferences "login_user" 中
 */
public class LoginManager {
    private static final String FILE_NAME = "login_user";
    private static final String URL_WX_BIND = "http://bbs.example/plugin.php?id=plank_wechat:bind";

    private static LoginManager instance;

    /**
     * Read through MainApplication on every call, so nothing here works before the application's
     * onCreate.
     */
    private SharedPreferences getSp() {
        return MainApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * 第三方登录. handler: 3 登录中, 1 失败(取消); 授权成功后由 AvosHelper.putUserInfo 注册, 发送 0 或 2
     */
    public void login(Activity activity, final SHARE_MEDIA media, final Handler handler) {
        // Sent before sign-in starts so the caller can show a busy state; if the user cancels, 1
        // follows.
        handler.sendEmptyMessage(3);
        SocialController.getInstance().signIn(activity, media, new SocialController.AuthListener() {
            @Override
            public void onComplete(SocialController.Account account) {
                // SHARE_MEDIA.QQ maps to TYPE_LOGIN_QQ and SINA maps to TYPE_LOGIN_SINA; any other
                // media, not only WEIXIN, maps to TYPE_LOGIN_WX.
                int type = media == SHARE_MEDIA.QQ ? AvosHelper.TYPE_LOGIN_QQ
                        : media == SHARE_MEDIA.SINA ? AvosHelper.TYPE_LOGIN_SINA : AvosHelper.TYPE_LOGIN_WX;
                // The platform account id goes into the same PlankUser slot that getCurUserInfo
                // fills from open_id.
                AvosHelper.putUserInfo(new PlankUser(account.id, account.name, account.headUrl, type), handler);
            }

            @Override
            public void onCancel() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 新浪 SSO 授权的回调(onActivityResult)
     */
    public void sinaLogin(int requestCode, int resultCode, Intent data) {
        // Forwards the result only when the SocialController config has an SSO handler for this
        // request code; other results are ignored.
        UMSsoHandler ssoHandler = SocialController.getInstance().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public void saveLoginStatus(PlankUser user) {
        // Committed synchronously, so isLogin sees the new uid at once; a null uid leaves the user
        // logged out, because putString with null removes the key.
        getSp().edit()
                .putString("uid", user.uid)
                .putString("name", user.name)
                .putString("head_url", user.headUrl)
                .putString("open_id", user.openId)
                .putInt("type", user.type)
                .commit();
    }

    public boolean isLogin() {
        // Login state depends only on whether the uid key is present.
        return getSp().getString("uid", null) != null;
    }

    /**
     * 没有登录时返回空用户(uid, openId 为"")
     */
    public PlankUser getCurUserInfo() {
        if (!isLogin()) {
            // When logged out, name and openId are "", headUrl is null and type is 0; uid is set
            // to "" so callers can read it without a null check.
            PlankUser user = new PlankUser("", "", null, 0);
            user.setUid("");
            return user;
        }
        SharedPreferences sp = getSp();
        // Rebuilt from preferences on every call, so changes to the returned object are not saved.
        PlankUser user = new PlankUser(sp.getString("open_id", null), sp.getString("name", null),
                sp.getString("head_url", null), sp.getInt("type", 0));
        user.setUid(sp.getString("uid", null));
        return user;
    }

    /**
     * 退出登录, 同时清除微信绑定, 账号恢复为空账号
     */
    public void logout() {
        // Clears the wx_uid binding along with the login fields, then resets and saves the empty
        // account so that MainApplication.sUserObject stays non-null.
        getSp().edit().clear().commit();
        MainApplication.sUserObject = new UserObject("", "", "");
        AccountInfo.saveAccount(MainApplication.getInstance(), MainApplication.sUserObject);
    }

    /**
     * 服务器上的用户id
     */
    public String getObjectId() {
        return getSp().getString("uid", null);
    }

    /**
     * 微信授权后绑定到论坛: 成功 success(WxBingInfo), 失败 error(提示)
     */
    public void bingWx(Activity activity, final OnTaskListener l) {
        SocialController.getInstance().signIn(activity, SHARE_MEDIA.WEIXIN, new SocialController.AuthListener() {
            @Override
            public void onComplete(SocialController.Account account) {
                // The binding is keyed by the currently stored login; when logged out, openid is
                // sent as "".
                PlankUser user = getCurUserInfo();
                Map<String, String> params = new HashMap<String, String>();
                params.put("openid", user.getOpenId());
                // Any type other than TYPE_LOGIN_QQ, including TYPE_LOGIN_WX and 0, is sent as
                // "weibo".
                params.put("type", user.getType() == AvosHelper.TYPE_LOGIN_QQ ? "qq" : "weibo");
                params.put("wx_openid", account.id);
                params.put("nickname", account.name);
                params.put("headimgurl", account.headUrl);
                HttpUtils.getInstance().post(URL_WX_BIND, params, new HttpUtils.RequestCallBack<String>() {
                    @Override
                    public void onSuccess(HttpUtils.ResponseInfo<String> responseInfo) {
                        ResultWxBingInfo result = null;
                        try {
                            // Parsed directly with Gson, without BaseApi's state pre-check; a
                            // malformed body leaves result null and ends in error.
                            result = new Gson().fromJson(responseInfo.result, ResultWxBingInfo.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        if (result != null && "success".equals(result.state) && result.wxBingInfo != null) {
                            // Stored before notifying, so hasWxBing already returns true inside
                            // the success callback.
                            getSp().edit().putString("wx_uid", result.wxBingInfo.uid).commit();
                            l.success(result.wxBingInfo);
                        } else {
                            // Errors here pass a plain String rather than a ResultError, so a
                            // listener shared with BaseApi must handle both types.
                            l.error("绑定失败");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        l.error(msg);
                    }
                });
            }

            @Override
            public void onCancel() {
                // Cancelling authorisation ends in error without any network request.
                l.error("授权取消");
            }
        });
    }

    public boolean hasWxBing() {
        // True once bingWx has succeeded, until logout clears the preferences.
        return getSp().getString("wx_uid", null) != null;
    }

    public WxBingInfo getWxBingInfo() {
        if (!hasWxBing()) {
            return null;
        }
        // Only uid is restored from preferences; other WxBingInfo fields stay at their defaults.
        WxBingInfo info = new WxBingInfo();
        info.uid = getSp().getString("wx_uid", null);
        return info;
    }
}
