/*
 * Holds a plan's start time and its type string, both readable only through getters.
 */
package cn.bratania.sports.plank.model;

/**
 * 训练计划: 开始时间(秒)和计划类型
 */
public class ExerciseInfo {
    private long startTime;
    private String type;

    public long getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }
}
