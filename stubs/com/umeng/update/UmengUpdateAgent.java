// Stand-in for the Umeng update service: always answers that there is no update.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    public static void update(Context context) {
        Log.d(TAG, "update: no update");
    }

    public static void forceUpdate(Context context) {
        Log.d(TAG, "forceUpdate: no update");
    }
}
