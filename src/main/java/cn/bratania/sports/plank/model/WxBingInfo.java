package cn.bratania.sports.plank.model;

/**
 * 微信绑定信息, uid 为论坛的用户id
 */
public class WxBingInfo {
    public String uid;
}
