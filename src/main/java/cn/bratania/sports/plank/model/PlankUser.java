/*
 * Signed-in user built from a third-party platform profile. The constructor takes the platform
 * account id, name, avatar URL and login type, while uid stays null until setUid stores the id the
 * server returns after registration.
 */
package cn.bratania.sports.plank.model;

/**
 * 登录用户. uid 是服务器注册后返回的用户id, openId 是第三方平台的账号id
 */
public class PlankUser {
    public String uid;
    public String name;
    public String headUrl;
    public String openId;
    /**
     * AvosHelper.TYPE_LOGIN_SINA / TYPE_LOGIN_QQ / TYPE_LOGIN_WX
     */
    public int type;

    public PlankUser(String openId, String name, String headUrl, int type) {
        this.openId = openId;
        this.name = name;
        this.headUrl = headUrl;
        this.type = type;
    }

    public String getOpenId() {
        return openId;
    }

    public int getType() {
        return type;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * Until this is called, uid is null even though the user already has an openId and type.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }
}
