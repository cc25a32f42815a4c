/*
 * Per-day counter in the private "tip_config" preferences, storing the date of the last call and
 * how many calls that day has seen.
 */
package cn.bratania.sports.plank.controllers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.bratania.sports.plank.app.MainApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 每天的提示次数
 */
public class TipConfigHelper {
    private static final String FILE_NAME = "tip_config";

    private static TipConfigHelper instance;

    private SharedPreferences getSp() {
        return MainApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static TipConfigHelper getInstance() {
        if (instance == null) {
            instance = new TipConfigHelper();
        }
        return instance;
    }

    /**
     * 今天在这次之前已经提示的次数
     */
    @SuppressLint("SimpleDateFormat")
    public int toDayTipCount() {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // A stored day other than today, or no stored day yet, restarts the count at 0.
        int count = today.equals(getSp().getString("day", "")) ? getSp().getInt("count", 0) : 0;
        getSp().edit().putString("day", today).putInt("count", count + 1).commit();
        // Returns the count from before this call: the first call of a day returns 0 and stores 1,
        // and the second returns 1 and stores 2.
        return count;
    }
}
