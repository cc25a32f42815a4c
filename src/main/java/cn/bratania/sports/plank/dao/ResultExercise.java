/*
 * Success result whose message field is a single JSON object mapped to ExerciseInfo; null if the
 * field is absent.
 */
package cn.bratania.sports.plank.dao;

import cn.bratania.sports.plank.model.ExerciseInfo;

import com.google.gson.annotations.SerializedName;

public class ResultExercise extends BaseResult {
    @SerializedName("message")
    private ExerciseInfo exerciseInfo;

    public ExerciseInfo getExerciseInfo() {
        return exerciseInfo;
    }
}
