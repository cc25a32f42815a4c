/*
 * Lazily created singleton that uploads one local file under a caller-chosen key as a multipart
 * POST. It uses a single shared AsyncHttpClient and reports back through OnTaskListener.
 */
package cn.bratania.sports.plank.controllers;

import cn.bratania.sports.plank.dao.ResultError;
import cn.bratania.sports.plank.listener.OnTaskListener;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * 上传图片到图片服务器, 之后 http://images.cdn.example/<key> 可以访问
 */
public class UpLoadImageHelper {
    private static final String URL = "http://images.cdn.example/";

    private static UpLoadImageHelper instance;

    private AsyncHttpClient client = new AsyncHttpClient();

    public static UpLoadImageHelper getInstance() {
        if (instance == null) {
            instance = new UpLoadImageHelper();
        }
        return instance;
    }

    /**
     * 成功 success(key), 失败 error(ResultError)
     */
    public void exec(final String key, String localPath, final OnTaskListener l) {
        RequestParams params = new RequestParams();
        params.put("key", key);
        try {
            // A missing file is reported at once through error, and no request is sent.
            params.put("file", new File(localPath));
        } catch (FileNotFoundException e) {
            l.error(new ResultError("图片不存在"));
            return;
        }
        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Success passes the key back rather than the response body, which is never read;
                // callers build the image address from the key.
                l.success(key);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every failure gives the same fixed tip, whatever the status or exception.
                l.error(new ResultError("图片上传失败"));
            }
        });
    }
}
