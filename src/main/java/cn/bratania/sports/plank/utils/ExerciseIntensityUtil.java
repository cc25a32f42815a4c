/*
 * Plans a 21-day exercise program whose type and start time are stored in the "userinfo" shared
 * preferences. The day number is counted from the start date's midnight to today's. getExercise
 * maps type and day to a target set count and hold time. getExerciseResult and getCount pair that
 * target with the value DataHelper.getDateMoreScore gives for today and the day's hold time: the
 * first reports it as the count already done, the second subtracts it from the target. The
 * no-argument getExerciseResult returns null until save has stored a start time.
 */
package cn.bratania.sports.plank.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.score.DataHelper;

import com.lidroid.xutils.util.LogUtils;

public class ExerciseIntensityUtil {

    /**
     * Selects the first table in getExercise; any other value, including TYPE_MAJIAXIAN and the
     * empty string, selects the second.
     */
    public static final String TYPE_SHOUSHEN = "fubu";
    public static final String TYPE_MAJIAXIAN = "majiaxian";

    private SharedPreferences mSp;

    /**
     * Created lazily by getInstance and shared after that.
     */
    private static ExerciseIntensityUtil mUtil;

    private final String KEY_START = "exercise_start";
    private final String KEY_TYPE = "exercise_type";

    private ExerciseIntensityUtil() {
        super();
        mSp = MainApplication.getInstance().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    /**
     * With isNew true no preferences are loaded. Such an instance can only use methods that never
     * touch mSp: getExercise, getCount and the two-argument getExerciseResult.
     */
    public ExerciseIntensityUtil(boolean isNew) {
        super();
        if (!isNew)
            mSp = MainApplication.getInstance().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    public static ExerciseIntensityUtil getInstance() {
        if (mUtil == null)
            mUtil = new ExerciseIntensityUtil();
        return mUtil;
    }

    public ExerciseResult getExerciseResult() {
        ExerciseResult result = null;
        long st = getLocalStartTime();
        String type = getType();
        LogUtils.d("st :" + st + " type :" + type);
        // Returns null when no start time was saved (stored default 0) or the stored type is
        // empty; the type falls back to TYPE_SHOUSHEN when it was never saved.
        if (st != 0 && !TextUtils.isEmpty(type)) {
            long curDate = DateUtil.getCurDate();
            // Day 1 is the start date itself: a start at 20:00 yesterday gives one day divided by
            // ONE_DAY plus 1, which is 2.
            int theDay = (int) (((curDate - DateUtil.getDate(st)) / DateUtil.ONE_DAY) + 1);
            ExerciseIntensity exc = getExercise(type, theDay);
            // hasCount is whatever DataHelper reports for today's midnight and today's target hold
            // time.
            int hasCount = DataHelper.getDateMoreScore(curDate, exc.getTime());
            result = new ExerciseResult();
            result.setHasCount(hasCount);
            result.setTheDay(theDay);
            result.setToDayCount(exc.getCount());
            result.setToDayTime(exc.getTime());
            result.setType(type);
        }
        return result;
    }

    public ExerciseResult getExerciseResult(String style, long st) {
        String type = "";
        // Only style "0" maps to TYPE_SHOUSHEN. Any other style leaves the type empty, which
        // getExercise serves from the second table and which is also stored in the result.
        if ("0".equals(style)) {
            type = TYPE_SHOUSHEN;
        }
        long curDate = DateUtil.getCurDate();
        // Unlike the no-argument version, st is not checked, so an st of 0 gives a day number far
        // beyond 21 and therefore a zero target.
        int theDay = (int) (((curDate - DateUtil.getDate(st)) / DateUtil.ONE_DAY) + 1);
        ExerciseIntensity exc = getExercise(type, theDay);
        int hasCount = DataHelper.getDateMoreScore(curDate, exc.getTime());
        ExerciseResult result = new ExerciseResult();
        result.setHasCount(hasCount);
        result.setTheDay(theDay);
        result.setToDayCount(exc.getCount());
        result.setToDayTime(exc.getTime());
        result.setType(type);
        return result;
    }

    public int getCount(String type, long st) {
        LogUtils.d("type " + type + " st:" + st);
        long curDate = DateUtil.getCurDate();
        int day = (int) ((curDate - DateUtil.getDate(st)) / DateUtil.ONE_DAY) + 1;
        LogUtils.d("type " + type + " day:" + day);
        ExerciseIntensity exc = getExercise(type, day);
        // Remaining sets for today: target count minus the DataHelper value. The result is
        // negative whenever that value exceeds the target, which includes any positive value
        // outside days 1 to 21.
        return exc.getCount() - DataHelper.getDateMoreScore(curDate, exc.getTime());
    }

    public ExerciseIntensity getExercise(String type, int day) {
        // Days outside 1 to 21 keep count 0 and time 0; this includes 0 or negative days when the
        // start lies after today.
        int count = 0;
        long time = 0;
        // This table raises the hold from 20 s to 180 s, with 3 sets on days 1 to 4 and 4 sets
        // from day 5.
        if (TYPE_SHOUSHEN.equals(type)) {
            switch (day) {
            case 1:
                count = 3;
                time = 20 * 1000;
                break;
            case 2:
                count = 3;
                time = 30 * 1000;
                break;
            case 3:
                count = 3;
                time = 40 * 1000;
                break;
            case 4:
                count = 3;
                time = 45 * 1000;
                break;
            case 5:
                count = 4;
                time = 45 * 1000;
                break;
            case 6:
                count = 4;
                time = 50 * 1000;
                break;
            case 7:
                count = 4;
                time = 55 * 1000;
                break;
            case 8:
                count = 4;
                time = 60 * 1000;
                break;
            case 9:
                count = 4;
                time = 70 * 1000;
                break;
            case 10:
                count = 4;
                time = 80 * 1000;
                break;
            case 11:
                count = 4;
                time = 90 * 1000;
                break;
            case 12:
                count = 4;
                time = 100 * 1000;
                break;
            case 13:
                count = 4;
                time = 110 * 1000;
                break;
            case 14:
                count = 4;
                time = 120 * 1000;
                break;
            case 15:
                count = 4;
                time = 135 * 1000;
                break;
            case 16:
                count = 4;
                time = 150 * 1000;
                break;
            case 17:
                count = 4;
                time = 165 * 1000;
                break;
            case 18:
                count = 4;
                time = 180 * 1000;
                break;
            case 19:
                count = 4;
                time = 180 * 1000;
                break;
            case 20:
                count = 4;
                time = 180 * 1000;
                break;
            case 21:
                count = 4;
                time = 180 * 1000;
                break;
            default:
                break;
            }
        } else {
            // This table raises the hold from 60 s to 240 s, moving from 3 to 4 sets on day 8 and
            // to 5 on day 15.
            switch (day) {
            case 1:
                count = 3;
                time = 60 * 1000;
                break;
            case 2:
                count = 3;
                time = 60 * 1000;
                break;
            case 3:
                count = 3;
                time = 60 * 1000;
                break;
            case 4:
                count = 3;
                time = 90 * 1000;
                break;
            case 5:
                count = 3;
                time = 90 * 1000;
                break;
            case 6:
                count = 3;
                time = 120 * 1000;
                break;
            case 7:
                count = 3;
                time = 120 * 1000;
                break;
            case 8:
                count = 4;
                time = 120 * 1000;
                break;
            case 9:
                count = 4;
                time = 120 * 1000;
                break;
            case 10:
                count = 4;
                time = 150 * 1000;
                break;
            case 11:
                count = 4;
                time = 150 * 1000;
                break;
            case 12:
                count = 4;
                time = 180 * 1000;
                break;
            case 13:
                count = 4;
                time = 180 * 1000;
                break;
            case 14:
                count = 4;
                time = 180 * 1000;
                break;
            case 15:
                count = 5;
                time = 180 * 1000;
                break;
            case 16:
                count = 5;
                time = 180 * 1000;
                break;
            case 17:
                count = 5;
                time = 180 * 1000;
                break;
            case 18:
                count = 5;
                time = 240 * 1000;
                break;
            case 19:
                count = 5;
                time = 240 * 1000;
                break;
            case 20:
                count = 5;
                time = 240 * 1000;
                break;
            case 21:
                count = 5;
                time = 240 * 1000;
                break;
            default:
                break;
            }
        }
        return new ExerciseIntensity(type, day, count, time);
    }

    public long getLocalStartTime() {
        // 0 means no plan has been started; the no-argument getExerciseResult treats it that way.
        return mSp.getLong(KEY_START, 0);
    }

    public String getType() {
        return mSp.getString(KEY_TYPE, TYPE_SHOUSHEN);
    }

    public void save(String type, long startTime) {
        // Two separate synchronous commits, with the start time written first.
        mSp.edit().putLong(KEY_START, startTime).commit();
        mSp.edit().putString(KEY_TYPE, type).commit();
        LogUtils.d(" save: type" + type + " st " + startTime);

    }

    public void save(String type) {
        // Changes only the type, keeping the stored start time and thus the current day number.
        mSp.edit().putString(KEY_TYPE, type).commit();
    }

}
