/*
 * Account snapshot whose constructor maps a uid to global_key and a head URL to avatar, leaving
 * email null for the caller to set, as AccountInfo.loadAccount does.
 */
package cn.bratania.sports.plank.model;

public class UserObject {
    public String global_key;
    public String name;
    public String avatar;
    public String email;

    public UserObject(String uid, String name, String headUrl) {
        this.global_key = uid;
        this.name = name;
        this.avatar = headUrl;
    }
}
