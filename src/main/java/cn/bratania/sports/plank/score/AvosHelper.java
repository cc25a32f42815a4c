/*
 * Holds the app's network calls for user accounts and device-owned records, plus table-name and
 * login-type constants. loadDevData fetches the records stored under a device id through
 * PlankApiHelper and re-flags each one as a pending upload, so it can be pushed again under a
 * signed-in account. deleteDevData removes the device's records with an HTTP DELETE. The user post
 * sends the profile to the users endpoint; on success it stores the returned uid, login state and
 * account, copies HTTP cookies into the WebView cookie store through syncCookie, and starts the
 * push service. That post reports back only through Handler messages, and the other calls report
 * through an OnTaskListener.
 */
package cn.bratania.sports.plank.score;

import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.bratania.sports.plank.Global;
import cn.bratania.sports.plank.MainTabActivity;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.common.network.MyAsyncHttpClient;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.AccountInfo;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.model.UserObject;
import cn.bratania.sports.plank.utils.HttpUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class AvosHelper {

    public static final String TAB_USER_INFO = "user_info";
    public static final String TAB_GRADE = "tab_grade";
    public static final String TAB_USER_RECORD = "user_record";
    public static final String TAB_QQ_USER = "qq_user";
    public static final String TAB_WX_USER = "wx_user";
    public static final String TAB_SINA_USER = "sina_user";

    /**
     * Login-type codes for the share platforms; unlike the table names they are not final, so any
     * code can reassign them.
     */
    public static int TYPE_LOGIN_QQ = 2;
    public static int TYPE_LOGIN_SINA = 1;
    public static int TYPE_LOGIN_WX = 3;

    public static void putUserInfo(String key, Map<String, Object> map, SHARE_MEDIA share_media) {
        if (map == null || key == null) {
            return;
        }
        if (share_media == SHARE_MEDIA.QQ) {
            return;
        }
    }

    public static void regeditNewUser(final PlankUser user, final OnTaskListener listener) {

    }

    public static void getObjectIdFromNet(final PlankUser user, final OnTaskListener listener) {

    }

    public static void updateUserInfo(String key, String name, Object value) {

    }

    /**
     * The device's records live in the record API under the device id as uid. They come back as
     * the phone's own runs not yet uploaded, so that after sign-in they upload to the account.
     */
    public static void loadDevData(final String id, final OnTaskListener listener) {
        PlankApiHelper.loadAllRecord(MainApplication.getInstance(), id, new OnTaskListener() {
            @Override
            public void success(Object result) {
                // The result is cast unchecked to a list of RecordInfo and changed in place, so
                // the listener gets the same list with the new flags. A null result would throw
                // here.
                for (RecordInfo info : (List<RecordInfo>) result) {
                    info.setStatus(DataHelper.STATUS_NO);
                    info.setAction(DataHelper.ACTION_UPLOAD);
                    // The sid is reset to 0, the same default that DataHelper's schema upgrade
                    // gives the sid column.
                    info.setSid(0);
                }
                listener.success(result);
            }

            @Override
            public void error(Object error) {
                listener.error(error);
            }
        });
    }

    public static void deleteDevData(String id, final OnTaskListener listener) {
        // The device id travels in a "uid" header; the request has no parameters.
        Header[] headers = {new BasicHeader("uid", id)};
        HttpUtils.getInstance().delete(MainApplication.getInstance(), "http://api.sports-app.example/record", headers, null, new HttpUtils.RequestCallBack<String>() {
            @Override
            public void onSuccess(HttpUtils.ResponseInfo<String> responseInfo) {
                try {
                    // Success needs a JSON body whose "code" reads as "0", for example
                    // {"code":"0"}. Any other code, a body that is not JSON, or a missing "code"
                    // falls through to the error call.
                    if (new JSONObject(responseInfo.result).getString("code").equals("0")) {
                        listener.success("success");
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.error(new ResultError("failure"));
            }

            @Override
            public void onFailure(String s) {
                // Transport failures pass the client's message string on unchanged.
                listener.error(new ResultError(s));
            }
        });
    }

    public static void putUserInfo(final PlankUser user, final Handler mHandler) {

        // Sends the form fields name, type, head_url and openid; type is sent as its decimal
        // string.
        RequestParams param = new RequestParams();

        param.put("name", user.name);
        param.put("type", String.valueOf(user.type));
        param.put("head_url", user.headUrl);
        param.put("openid", user.openId);

        AsyncHttpClient client = MyAsyncHttpClient.createClient(MainApplication.getInstance());

        AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The body is decoded with the platform default charset.
                String jsonStr = new String(responseBody);
                JSONObject json = null;
                try {
                    json = new JSONObject(jsonStr);
                    // The Handler gets message 0 only when code is "0". A different code, or a
                    // JSON error, sends message 2, as a failed request does.
                    if (json.getString("code").equals("0")) {
                        // The uid is read before anything is stored. If "data" or "uid" is
                        // missing, the JSONException skips every save below and message 2 is sent.
                        String uid = json.getJSONObject("data").getString("uid");
                        // The uid must be set on the user before saveLoginStatus, so that the
                        // saved login status includes it.
                        user.setUid(uid);
                        LoginManager.getInstance().saveLoginStatus(user);

                        UserObject userObject = new UserObject(user.uid, user.getName(),
                                user.getHeadUrl());

                        AccountInfo.saveAccount(MainApplication.getInstance(), userObject);
                        // The static field makes this account the current user for the rest of the
                        // app.
                        MainApplication.sUserObject = userObject;
                        // save relogin info
                        AccountInfo.saveReloginInfo(MainApplication.getInstance(), userObject.email,
                                userObject.global_key);
                        // sync cookie
                        try {
                            // An IllegalStateException from the cookie copy is swallowed, so a
                            // cookie problem does not stop the push service or the success
                            // message.
                            syncCookie();
                        } catch (IllegalStateException ise) {
                        }
                        // The push service starts only after the account and relogin info have
                        // been saved.
                        MainTabActivity.startPushService(MainApplication.getInstance());

                        Log.i("DevTag", "onSuccess");
                        Log.i("DevTag", "statusCode = " + statusCode);
                        Log.i("DevTag", "headers = " + headers);
                        Log.i("DevTag", "responseBody = " + responseBody);


                        // Message 0 is sent last, so the Handler runs after all login state is in
                        // place.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        mHandler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("DevTag", "onFailure");
                Log.i("DevTag", "statusCode = " + statusCode);
                Log.i("DevTag", "headers = " + headers);
                Log.i("DevTag", "responseBody = " + responseBody);
                Log.i("DevTag", "error = " + error.getMessage());
                // HTTP and network failures also send message 2, the same signal as a rejected
                // code.
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        };
        // The post runs asynchronously; this method returns before any of the callbacks above run.
        client.post("https://api.sportsapp.example/sports_api/UC/users", param, asyncHttpResponseHandler);
    }

    /**
     * this method will set apicookie to a synced state
     */
    public static void syncCookie() {
        // Reads the cookies the loopj client keeps in persistent storage. If there are none, the
        // loop does nothing and only the sync below runs.
        PersistentCookieStore store = new PersistentCookieStore(MainApplication.getInstance());
        List<Cookie> cookies = store.getCookies();


        CookieManager cookieManager = CookieManager.getInstance();

        for (int index = 0; index < cookies.size(); index++) {
            Cookie tempcookie = cookies.get(index);

            // Only name and value are copied; domain, path and expiry are dropped, and every
            // cookie is set for Global.HOST.
            String cookieString = tempcookie.getName() + "=" + tempcookie.getValue();

            cookieManager.setCookie(Global.HOST, cookieString);

        }

        // CookieSyncManager.getInstance throws unless createInstance has run first. sync then
        // flushes the cookies just set.
        CookieSyncManager.createInstance(MainApplication.getInstance());
        CookieSyncManager.getInstance().sync();
    }
}
