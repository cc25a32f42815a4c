/*
 * Posts a record to a remote API for the logged-in user. check forwards to updateData only when
 * the given time reaches one minute. updateData sends the current user's open ID as uid and does
 * nothing when no one is logged in.
 */
package cn.bratania.sports.plank.controllers;

import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.utils.DateUtil;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class PrizeControl {
    public static void updateData() {
        if (LoginManager.getInstance().isLogin()) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid", LoginManager.getInstance().getCurUserInfo()
                    .getOpenId());
            String url = "http://203.0.113.1:8002/index.php?m=PlankApi&a=addRecord";
            // A null callback is passed, so nothing here reads the response or reacts to a
            // failure.
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, null);
        }

    }

    public static void check(long time) {
        // Inclusive bound; time must be in the same unit as DateUtil.ONE_MINUTE.
        if (time >= DateUtil.ONE_MINUTE) {
            updateData();
        }
    }
}
