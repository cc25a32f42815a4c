/*
 * Training-plan request; callers pass the URL to httpGet, and success delivers a ResultExercise
 * through BaseApi.
 */
package cn.bratania.sports.plank.apis;

import cn.bratania.sports.plank.dao.ResultExercise;
import cn.bratania.sports.plank.listener.OnTaskListener;

/**
 * 用户的训练计划, success 返回 ResultExercise
 */
public class GetExerciseApi extends BaseApi {
    public GetExerciseApi(OnTaskListener listener) {
        super(listener, ResultExercise.class);
    }
}
