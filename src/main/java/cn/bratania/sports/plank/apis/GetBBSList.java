/*
 * Post-list request; callers pass the URL to httpGet, and success delivers a ResultBBSItem.
 */
package cn.bratania.sports.plank.apis;

import cn.bratania.sports.plank.dao.ResultBBSItem;
import cn.bratania.sports.plank.listener.OnTaskListener;

/**
 * 帖子列表, success 返回 ResultBBSItem
 */
public class GetBBSList extends BaseApi {
    public GetBBSList(OnTaskListener listener) {
        super(listener, ResultBBSItem.class);
    }
}
