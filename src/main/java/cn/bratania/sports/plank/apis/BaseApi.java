/*
 * Shared request layer for forum endpoints: subclasses fix the result class and send through
 * HttpUtils, and one callback turns each response into exactly one listener call. A body is first
 * checked with JSONObject for state "success" and then mapped by Gson into the result class. Any
 * other state, a parse error or a transport failure ends in error with a ResultError tip.
 */
package cn.bratania.sports.plank.apis;

import cn.bratania.sports.plank.dao.BaseResult;
import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.utils.HttpUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛接口的基类. 返回 {"state":"success","message":...} 时 success(解析后的结果),
 * 否则 error(ResultError)
 */
public class BaseApi {
    /**
     * One Gson instance shared by all requests of all subclasses.
     */
    private static final Gson GSON = new Gson();

    private OnTaskListener mListener;
    private Class<? extends BaseResult> mResultClass;

    protected BaseApi(OnTaskListener listener, Class<? extends BaseResult> resultClass) {
        mListener = listener;
        mResultClass = resultClass;
    }

    public void httpGet(String url) {
        HttpUtils.getInstance().get(url, callBack());
    }

    protected void httpPost(String url, Map<String, String> params) {
        HttpUtils.getInstance().post(url, params, callBack());
    }

    private HttpUtils.RequestCallBack<String> callBack() {
        return new HttpUtils.RequestCallBack<String>() {
            @Override
            public void onSuccess(HttpUtils.ResponseInfo<String> responseInfo) {
                BaseResult result = null;
                // Fallback tip, kept when the body cannot be parsed or when a non-success body has
                // no message; for example, {"state":"fail"} yields ResultError("failure").
                String tip = "failure";
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    if ("success".equals(json.optString("state"))) {
                        // Gson reads the whole body a second time, so the result class sees the
                        // message field in whatever shape it declares.
                        result = GSON.fromJson(responseInfo.result, mResultClass);
                    } else {
                        tip = json.optString("message", tip);
                    }
                } catch (JSONException | JsonParseException e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    mListener.success(result);
                } else {
                    mListener.error(new ResultError(tip));
                }
            }

            @Override
            public void onFailure(String msg) {
                mListener.error(new ResultError(msg));
            }
        };
    }
}
