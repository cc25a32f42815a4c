/*
 * Stand-in for Umeng social SDK: sharing and platform sign-in. A share is logged, kept as the
 * last share and reported done; a sign-in answers cancelled unless a test has set the account
 * the platform returns (setAccount).
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.EnumMap;
import java.util.Map;

public class SocialController {

    private static final String TAG = "SocialStandIn";

    private static SocialController sController;
    private static Map<SHARE_MEDIA, Account> sAccounts = new EnumMap<>(SHARE_MEDIA.class);
    private static Share sLastShare;

    private SocialConfig mConfig = new SocialConfig();

    /** A platform account as a sign-in returns it. */
    public static class Account {
        public final String id, name, headUrl;

        Account(String id, String name, String headUrl) {
            this.id = id;
            this.name = name;
            this.headUrl = headUrl;
        }
    }

    /** One share as it was made; platform null = through the share panel. */
    public static class Share {
        public final SHARE_MEDIA platform;
        public final UMImage image;
        public final String title, text, url;

        Share(SHARE_MEDIA platform, UMImage image, String title, String text, String url) {
            this.platform = platform;
            this.image = image;
            this.title = title;
            this.text = text;
            this.url = url;
        }

        @Override
        public String toString() {
            return (platform == null ? "panel" : platform.name()) + " [" + image + "] title=" + title
                    + " text=" + text + " url=" + url;
        }
    }

    public interface AuthListener {
        void onComplete(Account account);

        void onCancel();
    }

    public static SocialController getInstance() {
        if (sController == null) {
            sController = new SocialController();
        }
        return sController;
    }

    /** Test API: the account the platform's sign-in returns from now on; id null = cancelled. */
    public static void setAccount(SHARE_MEDIA platform, String id, String name, String headUrl) {
        if (id == null) {
            sAccounts.remove(platform);
        } else {
            sAccounts.put(platform, new Account(id, name, headUrl));
        }
    }

    /** Test API: the last share made, or null. */
    public static Share getLastShare() {
        return sLastShare;
    }

    public SocialConfig getConfig() {
        return mConfig;
    }

    /** Shares to the platform, or through the share panel when platform is null. */
    public void share(Activity activity, SHARE_MEDIA platform, UMImage image, String title, String text,
            String url) {
        sLastShare = new Share(platform, image, title, text, url);
        Log.i(TAG, "share " + sLastShare);
        Log.i(TAG, "share done");
    }

    /**
     * Signs in with the platform: the account set for it, else cancelled. As a platform does, it
     * answers later, on the main looper, after the caller has returned.
     */
    public void signIn(Activity activity, final SHARE_MEDIA platform, final AuthListener listener) {
        final Account account = sAccounts.get(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    Log.i(TAG, "sign-in " + platform + " cancelled");
                    listener.onCancel();
                } else {
                    Log.i(TAG, "sign-in " + platform + " as " + account.id);
                    listener.onComplete(account);
                }
            }
        });
    }
}
