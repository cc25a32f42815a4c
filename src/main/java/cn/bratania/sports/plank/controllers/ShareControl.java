/*
 * Lazily created singleton around the Umeng SocialController that stores one set of share content
 * between calls. initConfig fills the content and returns the instance for chaining into
 * openShare, which shares that content with no fixed media. initShareToWX shares its arguments
 * straight to SHARE_MEDIA.WEIXIN without storing them, and closeShare clears the stored content.
 */
package cn.bratania.sports.plank.controllers;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.SocialController;
import com.umeng.socialize.media.UMImage;

/**
 * 分享: initConfig 设置分享内容, openShare 打开分享面板
 */
public class ShareControl {
    private static ShareControl instance;

    private SocialController mController = SocialController.getInstance();
    private UMImage image;
    private String url;
    private String title;
    private String content;

    public static ShareControl getInstance() {
        if (instance == null) {
            instance = new ShareControl();
        }
        return instance;
    }

    public ShareControl initConfig(Activity activity, UMImage image, String url, String title, String content) {
        this.image = image;
        this.url = url;
        this.title = title;
        this.content = content;
        return this;
    }

    public void openShare(Activity activity, boolean isDirectShare) {
        // Uses whatever initConfig last stored; after closeShare, every piece of content passed is
        // null.
        mController.share(activity, null, image, title, content, url);
    }

    /**
     * 直接分享到微信
     */
    public void initShareToWX(Activity activity, UMImage image, String url, String title, String content) {
        mController.share(activity, SHARE_MEDIA.WEIXIN, image, title, content, url);
    }

    /**
     * 页面关闭时释放分享内容
     */
    public void closeShare() {
        image = null;
        url = null;
        title = null;
        content = null;
    }

    public SocialController getController() {
        return mController;
    }
}
