/*
 * Untyped callbacks: success and error receive plain Objects whose type varies by caller.
 */
package cn.bratania.sports.plank.listener;

/**
 * 异步任务结果回调
 */
public interface OnTaskListener {

    void success(Object result);

    void error(Object error);
}
