package cn.bratania.sports.plank.helper;

import android.app.Activity;
import android.media.MediaPlayer;

public class MediaPlayerHelper {

    /**
     * Plays the resource once; no player reference is kept, so callers cannot stop it. The player
     * releases itself when it is done.
     */
    public static void playOnce(Activity act, int musicRes) {
        MediaPlayer mMediaPlayer = MediaPlayer.create(act, musicRes);
        mMediaPlayer.setLooping(false);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mMediaPlayer.start();
    }
}
