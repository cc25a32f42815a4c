/*
 * Holds one day's plan status as filled by ExerciseIntensityUtil: the exercise type, the 1-based
 * day number, the target set count, the target hold time in milliseconds, and hasCount, which
 * comes from DataHelper for that hold time.
 */
package cn.bratania.sports.plank.utils;

public class ExerciseResult {

    private String type;
    private int theDay;
    private int toDayCount;
    private long toDayTime;
    private int hasCount;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTheDay() {
        return theDay;
    }

    public void setTheDay(int theDay) {
        this.theDay = theDay;
    }

    public int getToDayCount() {
        return toDayCount;
    }

    public void setToDayCount(int toDayCount) {
        this.toDayCount = toDayCount;
    }

    public long getToDayTime() {
        return toDayTime;
    }

    public void setToDayTime(long toDayTime) {
        this.toDayTime = toDayTime;
    }

    public int getHasCount() {
        return hasCount;
    }

    public void setHasCount(int hasCount) {
        this.hasCount = hasCount;
    }
}
