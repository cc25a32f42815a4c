package cn.bratania.sports.plank.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Thin wrapper over one static AsyncHttpClient shared by every caller. The success result is
 * always the response body as a String, so T must be String. Any other T fails with
 * ClassCastException where the caller reads result.
 */
public class HttpUtils<T> {

    // 引用asyncHttpClient 创建AsyncHttpClient 对象。用于请求http
    private static AsyncHttpClient http = new AsyncHttpClient();

    /**
     * Raw type: one instance serves every T because generic types are erased.
     */
    private static HttpUtils httpUtils;

    private HttpUtils() {

    }

    public static HttpUtils getInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }

    /**
     * description 真正请求网络的方法
     *
     * @param context     上下文
     * @param url         请求的网址
     * @param headers     请求头
     * @param requestCallBack
     * @param classOfT
     */
    public void get(Context context, String url, Header[] headers, Map<String, String> params, RequestCallBack<T> requestCallBack, Class classOfT) {
        // 封装参数
        RequestParams requestParams = new RequestParams(params);
        // Headers, params and the callback pass straight through. MyResponseHandler turns the raw
        // bytes into a String.
        http.get(context, url, headers, requestParams, new MyResponseHandler(requestCallBack));
    }

    /**
     * description 真正请求网络的方法
     *
     * @param context     上下文
     * @param url         请求的网址
     * @param headers     请求头
     * @param requestCallBack
     */
    public void get(Context context, String url, Header[] headers, Map<String, String> params, RequestCallBack<T> requestCallBack) {
        // 封装参数
        RequestParams requestParams = new RequestParams(params);
        http.get(context, url, headers, requestParams, new MyResponseHandler(requestCallBack));
    }

    /**
     * description 真正请求网络的方法
     *
     * @param url             请求的网址
     * @param requestCallBack 自定义接口
     */
    public void get(String url, RequestCallBack<T> requestCallBack) {
        // There is no Context here, so this request cannot be cancelled per Context through the
        // client.
        http.get(url, new MyResponseHandler(requestCallBack));
    }

    /**
     * description 真正请求网络的方法
     *
     * @param context     上下文
     * @param url         请求的网址
     * @param headers     请求头
     * @param params      请求的 Map<?,?> 类型的参数
     * @param requestCallBack 自定义接口
     */
    public void post(Context context, String url, Header[] headers, Map<String, String> params, String contentType, RequestCallBack<T> requestCallBack) {
        // 封装参数
        RequestParams requestParams = new RequestParams(params);
        http.post(context, url, headers, requestParams, contentType, new MyResponseHandler(requestCallBack));
    }

    /**
     * description 真正请求网络的方法
     *
     * @param context     上下文
     * @param url         请求的网址
     * @param headers     请求头
     * @param entity      请求的 HttpEntity 类型的参数
     * @param requestCallBack 自定义接口
     */
    public void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, RequestCallBack<T> requestCallBack) {
        http.post(context, url, headers, entity, contentType, new MyResponseHandler(requestCallBack));
    }

    /**
     * description 真正请求网络的方法
     *
     * @param url         请求的网址
     * @param params      请求的 Map<?,?> 类型的参数
     * @param requestCallBack 自定义接口
     */
    public void post(String url, Map<String, String> params, RequestCallBack<T> requestCallBack) {
        // 封装参数
        RequestParams requestParams = new RequestParams(params);
        http.post(url, requestParams, new MyResponseHandler(requestCallBack));
    }

    public void delete(Context context, String url, Header[] headers, Map<String, String> params, RequestCallBack<T> requestCallBack) {
        RequestParams requestParams = new RequestParams(params);
        http.delete(context, url, headers, requestParams, new MyResponseHandler(requestCallBack));
    }

    /**
     * description: http 自定义请求回调接口
     *
     * @param <T> 泛型
     */
    public interface RequestCallBack<T> {
        // 当网络请求成功时回调此方法
        public void onSuccess(ResponseInfo<T> responseInfo);

        // 当网路请求失败时回调此方法
        public void onFailure(String msg);
    }

    /**
     * description 回调接口请求的信息
     *
     * @param <T> 泛型
     */
    public final static class ResponseInfo<T> {
        // 回调接口的泛型 result
        public T result;
    }

    /**
     * description http 处理请求
     *
     * @param <T> 泛型
     */
    private static class MyResponseHandler<T> extends AsyncHttpResponseHandler {
        // 自定义接口
        private RequestCallBack<T> callBack;

        // AsyncHttpResponseHandler 构造函数
        public MyResponseHandler(RequestCallBack<T> callBack) {
            // callBack must be non-null. Both response paths call it without a check.
            this.callBack = callBack;
        }

        // 当前请求响应成功时会回调此方法
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // 得到请求响应信息; 没有响应体(如 204)时为空字符串
            String responseStr = responseBody == null ? "" : new String(responseBody);
            // 创建自定义响应对象
            ResponseInfo<T> responseInfo = new ResponseInfo<T>();
            // 响应的对象初始化
            responseInfo.result = (T) responseStr;
            // 回调自定义接口信息
            callBack.onSuccess(responseInfo);
        }

        // 当网路请求失败时回调此方法。
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // responseBody can be null when no response body arrived, so it is added only when
            // present. The message format is "<status> : <body>, error :<message>".
            if (responseBody != null) {
                callBack.onFailure(statusCode + " : " + new String(responseBody) + ", error :" + error.getMessage());
            } else {
                callBack.onFailure(statusCode + " : " + ", error :" + error.getMessage());
            }

        }
    }
}
