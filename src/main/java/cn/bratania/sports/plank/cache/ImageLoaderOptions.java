/*
 * Builds Universal Image Loader display options that differ only in their placeholder drawable;
 * each getter makes a new options object on every call.
 */
package cn.bratania.sports.plank.cache;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import cn.bratania.sports.plank.R;

/**
 * Universal Image Loader 的显示配置
 */
public class ImageLoaderOptions {

    /**
     * One drawable serves the loading, empty-URI and failure states, and images are cached both in
     * memory and on disk.
     */
    private static DisplayImageOptions build(int drawable) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /** 分享页用户头像 */
    public static DisplayImageOptions getShareDefaultUser() {
        // Same configuration as getUserCenterOptions.
        return build(R.drawable.ic_user_center_default_head);
    }

    /** 个人中心头像 */
    public static DisplayImageOptions getUserCenterOptions() {
        return build(R.drawable.ic_user_center_default_head);
    }

    public static DisplayImageOptions getDefaultOptions() {
        // Uses the launcher icon as the placeholder.
        return build(R.drawable.ic_launcher);
    }

    /** 发帖图片格子 */
    public static DisplayImageOptions getAddOptions() {
        return build(R.drawable.img_add);
    }
}
