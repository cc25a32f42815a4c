/*
 * Bitmap helpers: snapshot a View into an ARGB_8888 bitmap, scale a bitmap down so its long side
 * fits a limit, and decode a file with a power-of-two sample size to save memory.
 */
package cn.bratania.sports.plank.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

public class MiniBitmap {

    /**
     * 把 View 当前的样子画成 Bitmap
     */
    public static Bitmap convertViewToBitmap(View view) {
        // Math.max(...,1) avoids the exception createBitmap throws for zero sizes, for example on
        // a view that has not been laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 等比缩小，使长边不超过 n
     */
    public static Bitmap cutBitmap(Bitmap bmp, int n) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (Math.max(w, h) <= n) {
            // The input instance itself is returned here, not a copy.
            return bmp;
        }
        // Example: a 2000x1000 bitmap with n=500 gives a scale of 0.25, so the result is 500x250.
        float scale = (float) n / Math.max(w, h);
        return Bitmap.createScaledBitmap(bmp, Math.max((int) (w * scale), 1), Math.max((int) (h * scale), 1), true);
    }

    /**
     * 按采样率解码文件，长边约为 n 像素；文件不可读时为 null
     */
    public static Bitmap getMiniMap(String path, int n) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving again would keep the long side at n or more. Example:
        // 4000 px with n=1000 goes to sample 2, then 4, and stops at 8 (500 < 1000), so the result
        // is about 1000 px. For an unreadable file the bounds stay negative, the loop does not run
        // for a positive n, and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= n) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
