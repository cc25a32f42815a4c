/*
 * Carries a finished workout's grade, challenge flag and max time from a broadcast into the share
 * screen, waking the device on the way. sendBroadcast packs the three values into an explicit
 * intent addressed to this receiver, and onReceive reads them back under the same keys. It then
 * disables the keyguard, turns the screen on with a short wake lock and starts ShareActivity in a
 * new task.
 */
package cn.bratania.sports.plank.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import cn.bratania.sports.plank.activitys.ShareActivity;

import com.lidroid.xutils.util.LogUtils;

/**
 * The type Finish broadcast receiver.
 */
public class FinishBroadcastReceiver extends BroadcastReceiver {

    /**
     * 收到通知之后,解锁并点亮屏幕,然后打开分享页面
     *
     * @param context the context
     * @param intent  the intent
     * @see BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("收到通知");

        // Missing extras fall back to 0 and false. The keys must match the ones sendBroadcast
        // writes, because they are copied unchanged into the activity intent.
        long grade = intent.getLongExtra("grade", 0);
        boolean challage = intent.getBooleanExtra("challage", false);
        long max_time = intent.getLongExtra("max_time", 0);

        Intent Fintish = new Intent(context, ShareActivity.class);
        Fintish.putExtra("grade", grade);
        Fintish.putExtra("challage", challage);
        Fintish.putExtra("max_time", max_time);
        // A receiver's context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK or the start fails.
        Fintish.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //屏幕解锁
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Disabling the keyguard here lets the share screen show without the user unlocking first.
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        kl.disableKeyguard();

        // 获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        //点亮屏幕,能保证能打开对应的activity
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");

        // ACQUIRE_CAUSES_WAKEUP switches the screen on at acquire. Releasing straight away leaves
        // the screen to its normal timeout, and the activity is started after the screen is
        // already lit.
        wl.acquire();
        wl.release();
        context.startActivity(Fintish);
    }

    /**
     * Send broadcast.
     *
     * @param context   the context
     * @param grade     the grade
     * @param challage  the challage
     * @param max_time  the max time
     */
    public static void sendBroadcast(Context context, long grade, boolean challage, long max_time) {
        // The explicit component means only this receiver gets the broadcast; the three keys are
        // the ones onReceive reads.
        Intent intent = new Intent(context, FinishBroadcastReceiver.class);
        intent.putExtra("grade", grade);
        intent.putExtra("challage", challage);
        intent.putExtra("max_time", max_time);
        context.sendBroadcast(intent);
    }
}
