/*
 * Intercepts links that use the app's own scheme, parses the JSON after the prefix and acts on its
 * type field.
 */
package cn.bratania.sports.plank.controllers;

import android.app.Activity;
import android.content.Intent;

import cn.bratania.sports.plank.activitys.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页中的应用协议: bratania://{"type":"login"}
 */
public class URLAction {
    private static final String PROTOCOL = "bratania://";
    private static final String TYPE_LOGIN = "login";
    private static final String TYPE_UNLOGIN = "unlogin";
    private static final String TYPE_FINISH = "frame_finish";

    /**
     * @return true 表示是应用协议(已处理), false 表示普通链接
     */
    public static boolean isAction(String url, Activity activity) {
        // Any other URL is left for normal loading.
        if (!url.startsWith(PROTOCOL)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(url.substring(PROTOCOL.length()));
            String type = json.getString("type");
            if (TYPE_LOGIN.equals(type) || TYPE_UNLOGIN.equals(type)) {
                // Both login and unlogin open LoginActivity; an unknown type does nothing.
                activity.startActivity(new Intent(activity, LoginActivity.class));
            } else if (TYPE_FINISH.equals(type)) {
                activity.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns true for every prefixed URL, even when the JSON is malformed or has no known
        // type, so such links are never loaded as pages.
        return true;
    }
}
