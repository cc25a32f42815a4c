// Replacement for xUtils: hears the outcome of HttpUtils.send (on its worker thread).
package com.lidroid.xutils.http.callback;

public abstract class RequestCallBack {

    public abstract void onSuccess(String result);

    public abstract void onFailure(Exception error);
}
