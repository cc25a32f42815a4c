package cn.bratania.sports.plank.utils;

/**
 * One day of a plan: target sets (count) and hold time in ms.
 */
public class ExerciseIntensity {

    private String type;
    private int day;
    private int count;
    private long time;

    public ExerciseIntensity(String type, int day, int count, long time) {
        this.type = type;
        this.day = day;
        this.count = count;
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }
}
