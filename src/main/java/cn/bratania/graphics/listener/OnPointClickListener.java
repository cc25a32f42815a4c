package cn.bratania.graphics.listener;

/**
 * Receives taps on chart points, with the point's index and time.
 */
public interface OnPointClickListener {

    /**
     * 点击图表上的点事触发
     *
     * @param index 被点击点的序号
     * @param time 点的运动时间
     */
    public void onClick(int index, long time);
}
