// Replacement for the flip image view library: an ImageView with two faces that toggleFlip switches.
package fr.castorflex.android.flipimageview.library;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Face A is the plain drawable (开始); face B, after one toggleFlip, is the same drawable tinted
 * red (停止).
 */
public class FlipImageView extends ImageView {

    private static final int FLIPPED_TINT = 0x99E53935;

    private boolean flipped;

    public FlipImageView(Context context) {
        super(context);
    }

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggleFlip() {
        flipped = !flipped;
        if (flipped) {
            setColorFilter(FLIPPED_TINT, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
