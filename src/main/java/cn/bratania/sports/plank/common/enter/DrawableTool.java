/*
 * Sizes a drawable as a square emoji, choosing between two sizes kept in static fields of the
 * application class.
 */
package cn.bratania.sports.plank.common.enter;

import android.graphics.drawable.Drawable;

import cn.bratania.sports.plank.app.MainApplication;

public class DrawableTool {
    public static void zoomDrwable(Drawable drawable, boolean isMonkey) {
        int emojiSize = 0;
        if (isMonkey) {
            emojiSize = MainApplication.sEmojiMonkey;
        } else {
            emojiSize = MainApplication.sEmojiNormal;
        }
        // Bounds start at the origin, so the drawable draws as an emojiSize-by-emojiSize square.
        drawable.setBounds(0, 0, emojiSize, emojiSize);
    }
}
