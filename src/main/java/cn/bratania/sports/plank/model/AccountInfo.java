/*
 * Stores the signed-in account's global_key, name, avatar and email in the private "account"
 * preferences file, and rebuilds a UserObject from those same keys. saveAccount and loadAccount
 * must agree on the key names, and loadAccount treats the presence of global_key as the sign that
 * an account was saved. The relogin email and key are written under separate keys that nothing
 * here reads back, and need_push is only read here.
 */
package cn.bratania.sports.plank.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 账号信息, 保存在 SharedPreferences "account" 中
 */
public class AccountInfo {
    private static final String FILE_NAME = "account";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getNeedPush(Context context) {
        // need_push is never written by this class, so until some other code stores it the result
        // is true.
        return getSp(context).getBoolean("need_push", true);
    }

    public static void saveAccount(Context context, UserObject user) {
        // putString with a null value removes that key, so saving a user whose global_key is null
        // makes loadAccount return null afterwards; commit writes synchronously before returning.
        getSp(context).edit()
                .putString("global_key", user.global_key)
                .putString("name", user.name)
                .putString("avatar", user.avatar)
                .putString("email", user.email)
                .commit();
    }

    /**
     * 没有保存的账号时返回null
     */
    public static UserObject loadAccount(Context context) {
        SharedPreferences sp = getSp(context);
        // Only global_key is checked, so an account saved with an empty global_key still loads, as
        // the sign-out test expects.
        if (!sp.contains("global_key")) {
            return null;
        }
        // The constructor does not take the email, so it is read separately and may be null.
        UserObject user = new UserObject(sp.getString("global_key", null), sp.getString("name", null),
                sp.getString("avatar", null));
        user.email = sp.getString("email", null);
        return user;
    }

    public static void saveReloginInfo(Context context, String email, String globalKey) {
        getSp(context).edit()
                .putString("relogin_email", email)
                .putString("relogin_global_key", globalKey)
                .commit();
    }
}
