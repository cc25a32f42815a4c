/*
 * Forum post-creation request that posts caller-built params to a fixed endpoint; BaseApi reports
 * success with a plain BaseResult holding only the state.
 */
package cn.bratania.sports.plank.apis;

import cn.bratania.sports.plank.dao.BaseResult;
import cn.bratania.sports.plank.listener.OnTaskListener;

import java.util.Map;

/**
 * 发帖: sid, type, atc_title, atc_content
 */
public class BBSSendApi extends BaseApi {
    private static final String URL = "http://bbs.example/index.php?m=plank&c=post";

    public BBSSendApi(OnTaskListener listener) {
        super(listener, BaseResult.class);
    }

    public void httpPost(Map<String, String> params) {
        httpPost(URL, params);
    }
}
