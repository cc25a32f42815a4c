/*
 * Records in a private preferences file whether a once-a-day check has already run today.
 * hasFinish compares the stored date string with today's. On the first call of a new day it stores
 * today's date and returns false, so later calls that same day return true.
 */
package cn.bratania.sports.plank.controllers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PlanConfig {
    private static final String FILE_NAME = "plan_config";

    /*
     * 实例
     */
    private static PlanConfig single;

    /*
     * SharedPreferences实例
     */
    private SharedPreferences sp;
    /*
     * Editor 实例
     */
    private SharedPreferences.Editor editor;


    private PlanConfig(Context context) {
        this.sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        this.editor = sp.edit();
    }

    /*
     * 创建PlanConfig实例
     */
    public static PlanConfig getInstance(Context context) {
        return single == null ? new PlanConfig(context) : single;
    }


    public boolean hasFinish() {
        String lastDay = sp.getString("day", "");
        String nowDay = getDay();
        // An empty stored value never equals a formatted date, so the very first call ever returns
        // false.
        if (lastDay.equals(nowDay)) return true;
        else {
            editor.putString("day", nowDay);
            // commit writes synchronously, so the new day is on disk before false is returned.
            editor.commit();
            return false;
        }

    }

    @SuppressLint("SimpleDateFormat")
    private String getDay() {
        // Month/day/year in the device's default time zone, so the day changes at local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        return sdf.format(new Date(System.currentTimeMillis()));
    }


}
