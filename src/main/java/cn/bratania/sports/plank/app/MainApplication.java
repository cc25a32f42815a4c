/*
 * Application object that holds process-wide state: a static self reference, the current account
 * and several flags. onCreate sets the instance, initialises the image loader with defaults and
 * loads the saved account, replacing null with an empty one. Code that runs after it can therefore
 * read sUserObject without a null check.
 */
package cn.bratania.sports.plank.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import cn.bratania.sports.plank.model.AccountInfo;
import cn.bratania.sports.plank.model.UserObject;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MainApplication extends Application {

    /**
     * Null until onCreate runs; the SharedPreferences helpers reach preferences through it.
     */
    private static MainApplication instance;

    public static boolean fromPlanWebView = false;
    /**
     * 当前账号, 没有登录时为空账号(不为null)
     */
    public static UserObject sUserObject;
    public static int isPad = 0;
    public static int sEmojiMonkey;
    public static int sEmojiNormal;
    private static boolean mainActivityState = false;

    public Handler refreshHandler;
    public long user_plan_maxtime;
    public boolean isTheFristOpenApplication = true;

    public static MainApplication getInstance() {
        return instance;
    }

    public static void setMainActivityState(boolean state) {
        mainActivityState = state;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        sUserObject = AccountInfo.loadAccount(this);
        if (sUserObject == null) {
            sUserObject = new UserObject("", "", "");
        }
    }

    /**
     * 设备号, 取不到时为""
     */
    public String getIMEI() {
        // A SecurityException, such as a missing phone-state permission, leaves imei null, and the
        // method then returns "" instead of throwing.
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return imei == null ? "" : imei;
    }
}
