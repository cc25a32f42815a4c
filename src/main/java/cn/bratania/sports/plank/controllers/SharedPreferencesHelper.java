/*
 * Lazily created singleton over the private "app_config" preferences, offering one-shot first-use
 * flags and a call counter for the rating prompt.
 */
package cn.bratania.sports.plank.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bratania.sports.plank.app.MainApplication;

/**
 * 首次使用的标记和评分提示计数
 */
public class SharedPreferencesHelper {
    private static final String FILE_NAME = "app_config";

    private static SharedPreferencesHelper instance;

    /**
     * Fetched through MainApplication on each call, so it works only after the application's
     * onCreate.
     */
    private SharedPreferences getSp() {
        return MainApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesHelper();
        }
        return instance;
    }

    /**
     * 第一次调用返回true, 之后返回false
     */
    private boolean isFirst(String key) {
        boolean first = getSp().getBoolean(key, true);
        if (first) {
            // Committed synchronously, so a second call made right after already reads false.
            getSp().edit().putBoolean(key, false).commit();
        }
        return first;
    }

    public boolean instractionIsFirst() {
        return isFirst("instraction_first");
    }

    public boolean tipIsFirst() {
        return isFirst("tip_first");
    }

    /**
     * 计数, 第5次返回true(弹出评分)
     */
    public boolean showScoreCount() {
        int count = getSp().getInt("score_count", 0) + 1;
        getSp().edit().putInt("score_count", count).commit();
        // Only the fifth call returns true: calls 1 to 4 store 1 to 4 and return false, and later
        // calls store 6, 7 and so on and return false.
        return count == 5;
    }
}
