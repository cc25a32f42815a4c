/*
 * Turns a push message's JSON text into a map of fields by dispatching on its "showtype" value.
 * Only type 1 (MAOPAO_COMMENT_PUSH) is handled; every other case yields null.
 */
package cn.bratania.sports.plank.score;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushHelper {
    public static final int MAOPAO_COMMENT_PUSH = 1;


    public static Map<String, Object> parseXGPush(String content) {
        JSONObject object = null;
        int showType = 0;
        Map<String, Object> result = null;
        try {
            object = new JSONObject(content);
            // optInt gives 0 when showtype is absent, and content that fails to parse also leaves
            // showType at 0, so both cases end in a null result.
            showType = object.optInt("showtype");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (showType) {
            case MAOPAO_COMMENT_PUSH:
                result = parseMaopaoCommentPush(showType, object);
                break;
        }
        return result;
    }

    /**
     * Reads "tweetid" and "index" from the push payload.
     */
    public static Map<String, Object> parseMaopaoCommentPush(int showType, JSONObject jsonObject) {
        Map<String,Object>map=null;
        try {
            // The map is created before any field is read, so a missing tweetid or index returns
            // an empty map rather than null.
            map = new HashMap<>();
            String tweetid = jsonObject.getString("tweetid");
            int index = jsonObject.getInt("index");
            map.put("showtype", showType);
            map.put("tweetid",tweetid);
            map.put("index",index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
