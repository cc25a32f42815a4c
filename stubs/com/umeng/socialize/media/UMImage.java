/* Stand-in for Umeng social SDK: the image of a share, a bitmap or a drawable resource. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private Bitmap mBitmap;
    private int mResId;

    public UMImage(Context context, Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public UMImage(Context context, int resId) {
        mResId = resId;
    }

    @Override
    public String toString() {
        if (mBitmap != null) {
            return "image " + mBitmap.getWidth() + "x" + mBitmap.getHeight();
        }
        return "image res 0x" + Integer.toHexString(mResId);
    }
}
