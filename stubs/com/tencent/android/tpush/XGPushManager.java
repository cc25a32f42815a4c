// Stand-in for the Tencent XG push service: remembers and logs the account registered for pushes.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {

    private static final String TAG = "XGPushManager";

    private static String account;

    public static void registerPush(Context context, String account) {
        registerPush(context, account, null);
    }

    /** Registers at once; the callback hears onSuccess with the account as data. */
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        Log.d(TAG, "registerPush " + account);
        XGPushManager.account = account;
        if (callback != null) {
            callback.onSuccess(account, 0);
        }
    }

    public static void unregisterPush(Context context) {
        Log.d(TAG, "unregisterPush");
        account = null;
    }

    /** The account registered now, or null (for tests). */
    public static String getAccount() {
        return account;
    }
}
