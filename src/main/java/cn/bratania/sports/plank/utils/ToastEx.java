/*
 * Shows a short toast; Toast.makeText needs a thread with a Looper, normally the main thread.
 */
package cn.bratania.sports.plank.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastEx {

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
