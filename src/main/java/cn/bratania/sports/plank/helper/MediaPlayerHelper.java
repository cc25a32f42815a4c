package cn.bratania.sports.plank.helper;

import android.app.Activity;
import android.media.MediaPlayer;

public class MediaPlayerHelper {

    /**
     * Plays the resource once; no player reference is kept, so callers cannot stop it.
     */
    public static void playOnce(Activity act, int musicRes) {
        MediaPlayer mMediaPlayer = MediaPlayer.create(act, musicRes);
        mMediaPlayer.setLooping(false);
        mMediaPlayer.start();
    }
}
