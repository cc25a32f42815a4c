/*
 * Single completion callback; it does not say whether loading succeeded.
 */
package cn.bratania.sports.plank.listener;

/**
 * 排行榜加载完成（成功或失败）
 */
public interface RankLoadingListener {

    void loadingFinished();
}
