/*
 * Wraps the record service's HTTP endpoints: uploading one plank score, listing all stored
 * records, deleting one by server id, reading the max and total score, and fetching a user's plan.
 * Each public method builds the URL, headers and body and hands them to the shared HttpUtils
 * instance with an anonymous callback. Results reach the caller only through the OnTaskListener:
 * success with a parsed value when the reply's "code" is "0", error otherwise. The user id travels
 * as a "uid" header on the record endpoints but in the URL path for the plan request.
 */
package cn.bratania.sports.plank.score;

import android.content.Context;
import android.util.Log;

import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.HttpUtils;
import cn.bratania.sports.plank.utils.TimeUtil;

import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlankApiHelper {

    /**
     * Posts one record as JSON and returns true unconditionally, so the return value says nothing
     * about the outcome. The outcome arrives via l.success with the server-assigned id as an int,
     * or via l.error.
     */
    public static boolean upLoadRecord(Context c, final RecordInfo info, String userId, final OnTaskListener l) {
        final String url = "http://api.sports-app.example/record";

        // The body is built by string concatenation, so a score of 120 yields
        // {"scoreGenDate":"<time formatted as yyyy-MM-dd HH:mm:ss>","score":120 }. loadAllRecord
        // parses scoreGenDate back with the same pattern, so the two patterns must stay in step.
        String entityStr = "{\"scoreGenDate\":\"" +
                TimeUtil.getTime("yyyy-MM-dd HH:mm:ss",
                        info.getTime()) + "\"," +
                "\"score\":" + info.getScore() + " }";

        HttpUtils.getInstance().post(c, url, getPlankApiHeaders(userId), getPlankApiEntity(userId, entityStr), "application/json", new HttpUtils.RequestCallBack<String>() {
            @Override
            public void onSuccess(HttpUtils.ResponseInfo<String> objectResponseInfo) {
                Log.e("DevLog", "PlankApi upLoadRecord = " + objectResponseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result);
                    // Success requires the reply's "code" to read as "0"; any other code, or a
                    // reply that fails to parse as JSON, falls through to the generic "failure"
                    // error below.
                    if (jsonObject.getString("code").equals("0")) {
                        // The new server id is read from data.id as a string and parsed to an int;
                        // deleteRecord later builds its URL from RecordInfo.sid.
                        int sid = Integer.parseInt(jsonObject.getJSONObject("data").getString("id"));
                        l.success(sid);
                        // Returning here keeps the shared failure call below from also firing
                        // after a success.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                l.error(new ResultError("failure"));

            }
            @Override
            public void onFailure(String s) {
                // On transport failure this method passes the message string itself to l.error,
                // rather than a ResultError as the other methods do.
                l.error(s);
            }
        });
        return true;
    }

    /**
     * Fetches every record for the user and converts each array element into a RecordInfo carrying
     * STATUS_YES, ACTION_UPLOAD and its server id, then delivers the whole list through l.success.
     * An empty data array gives an empty list, not an error.
     */
    public static void loadAllRecord(Context c, String userId, final OnTaskListener l) {
        final String url = "http://api.sports-app.example/record";

        HttpUtils.getInstance().get(c, url, getPlankApiHeaders(userId), null, new HttpUtils.RequestCallBack<String>() {
            @Override
            public void onSuccess(HttpUtils.ResponseInfo<String> objectResponseInfo) {
                LogUtils.e("DevLogPlankApi loadAllRecord success = " + objectResponseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result);

                    if (jsonObject.getString("code").equals("0")) {

                        List<RecordInfo> recordInfoList = new LinkedList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            RecordInfo recordInfo = new RecordInfo();

                            // scoreGenDate is parsed with the same pattern used for upload; the
                            // resulting millisecond time fills both the time field and, through
                            // DateUtil.getDate, the date field.
                            long time = TimeUtil.getDateFromStr(object.getString("scoreGenDate"), "yyyy-MM-dd HH:mm:ss");
                            recordInfo.setDate(DateUtil.getDate(time));
                            recordInfo.setTime(time);
                            recordInfo.setScore(Integer.parseInt(object.getString("score")));
                            recordInfo.setStatus(DataHelper.STATUS_YES);
                            recordInfo.setAction(DataHelper.ACTION_UPLOAD);
                            recordInfo.setSid(Integer.parseInt(object.getString("id")));

                            recordInfoList.add(recordInfo);

                        }

                        // The list is delivered only after every element has parsed; a
                        // JSONException on any element drops the whole batch and reports the
                        // generic failure instead.
                        l.success(recordInfoList);

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                l.error(new ResultError("failure"));
            }

            @Override
            public void onFailure(String s) {
                l.error(new ResultError(s));
                LogUtils.e("DevLog loadAllRecord onFailure");
            }
        });
    }

    /**
     * Deletes by server id: the sid becomes the last path segment, so a sid of 42 gives the
     * segment "42". Returns true unconditionally, and l.success receives the string "success".
     */
    public static boolean deleteRecord(Context c, RecordInfo info, String userId, final OnTaskListener l) {
        String deleteId = info.sid + "";
        Log.e("DevLog", "deleteId = " + deleteId);
        Log.e("DevLog", "url = " + String.format("http://api.sports-app.example/record/%s", deleteId));
        HttpUtils.getInstance().delete(c, String.format("http://api.sports-app.example/record/%s", deleteId), getPlankApiHeaders(userId), null, new HttpUtils.RequestCallBack<String>() {
            @Override
            public void onSuccess(HttpUtils.ResponseInfo<String> objectResponseInfo) {
                Log.e("DevLog", "deleteRecord = " + objectResponseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result);
                    // Only the code is checked; any data in the reply is ignored.
                    if (jsonObject.getString("code").equals("0")) {
                        l.success("success");
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                l.error(new ResultError("failure"));
            }

            @Override
            public void onFailure(String s) {
                l.error(new ResultError(s));
            }
        });
        return true;
    }

    /**
     * Reads the user's maximum and total score from the stat endpoint and hands l.success a map
     * with the keys "maxScore" and "totalScore", both Long.
     */
    public static boolean loadMaxAndTotal(Context c, String userId, final OnTaskListener l) {
        final String url = "http://api.sports-app.example/record/stat";

        HttpUtils.getInstance().get(c, url, getPlankApiHeaders(userId), null, new HttpUtils.RequestCallBack<String>() {
            @Override
            public void onSuccess(HttpUtils.ResponseInfo<String> objectResponseInfo) {
                Log.e("DevLog", "loadMaxAndTotal = " + objectResponseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result);
                    if (jsonObject.getString("code").equals("0")) {
                        // getLong throws JSONException if either field is missing, which routes to
                        // the generic failure instead of delivering a partial map.
                        Long maxScore = jsonObject.getJSONObject("data").getLong("maxScore");
                        Long totalScore = jsonObject.getJSONObject("data").getLong("totalScore");
                        Map<String, Long> map = new HashMap<>();
                        map.put("maxScore", maxScore);
                        map.put("totalScore", totalScore);
                        l.success(map);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                l.error(new ResultError("failure"));
            }

            @Override
            public void onFailure(String s) {
                l.error(new ResultError(s));
            }
        });

        return true;
    }

    /**
     * Fetches the plan from a separate host, with the user id as the file name in the path and no
     * uid header. l.success receives a map holding "start" as a Long and "type" as a String.
     */
    public static boolean loadUserPlan(String userId, final OnTaskListener l) {
        HttpUtils.getInstance().get(String.format("http://api1.sports-app.example/sports_api/Plank/plan/%s.json", userId), new HttpUtils.RequestCallBack<String>() {
            @Override
            public void onSuccess(HttpUtils.ResponseInfo<String> objectResponseInfo) {
                Log.e("DevLog", "loadUserPlan = " + objectResponseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result);
                    if (jsonObject.getString("code").equals("0")) {
                        Long start = jsonObject.getJSONObject("data").getLong("start");
                        String type = jsonObject.getJSONObject("data").getString("type");
                        Map<String, Object> map = new HashMap<>();
                        map.put("start", start);
                        map.put("type", type);
                        l.success(map);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                l.error(new ResultError("failure"));
            }

            @Override
            public void onFailure(String s) {
                l.error(new ResultError(s));
            }
        });
        return true;
    }

    /**
     * The record endpoints' URLs hold no user id, so the "uid" header is the only place these
     * requests send it.
     */
    private static Header[] getPlankApiHeaders(String userId) {
        Header[] headers = {
                new BasicHeader("Content-Type", "application/json"),
                new BasicHeader("uid", userId)
        };
        return headers;
    }

    /**
     * Wraps the JSON text as a UTF-8 body. If the encoding were rejected, the method returns null
     * and upLoadRecord passes that null to post.
     */
    private static HttpEntity getPlankApiEntity(String userId, String entityStr) {
        StringEntity entity = null;
        try {
            entity = new StringEntity(entityStr,
                    "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }

}
