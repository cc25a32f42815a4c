/*
 * Timer callbacks: start with a maximum, each tick's time, and finish, cancel or error.
 */
package cn.bratania.sports.plank.listener;

/**
 * 计时服务回调
 */
public interface CountDownTimerLinstener {

    /** 计时模式为已用毫秒，倒计时模式为剩余毫秒 */
    void onTick(long time);

    void onFinish();

    void onCancel();

    void error(String msg);

    void start(long max);
}
