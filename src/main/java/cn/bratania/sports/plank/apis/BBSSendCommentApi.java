/*
 * Forum reply request that posts caller-built params to the fixed reply endpoint; through BaseApi,
 * success delivers a BaseResult carrying only the state field.
 */
package cn.bratania.sports.plank.apis;

import cn.bratania.sports.plank.dao.BaseResult;
import cn.bratania.sports.plank.listener.OnTaskListener;

import java.util.Map;

/**
 * 回帖: sid, type, atc_content, tid
 */
public class BBSSendCommentApi extends BaseApi {
    private static final String URL = "http://bbs.example/index.php?m=plank&c=reply";

    public BBSSendCommentApi(OnTaskListener listener) {
        super(listener, BaseResult.class);
    }

    public void httpPost(Map<String, String> params) {
        httpPost(URL, params);
    }
}
