package com.ixvovik.driver.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound at a time: a new sound stops the one still playing.
 */
public class AudioPlayer {

    private static MediaPlayer player;

    public static synchronized void init() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public static synchronized void play(Context context, int rawId) {
        init();
        player = MediaPlayer.create(context, rawId);
        player.start();
    }
}
