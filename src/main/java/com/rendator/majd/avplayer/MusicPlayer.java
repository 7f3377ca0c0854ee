/*
 * Extends MediaPlayer as the one player for songs, and keeps Constant.isAudioPlay true from a
 * successful play until the song ends.
 */
package com.rendator.majd.avplayer;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

/**
 * The songs' player, Constant.mp.
 */
public class MusicPlayer extends MediaPlayer {

    public MusicPlayer() {
        setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Constant.isAudioPlay = false;
            }
        });
    }

    public void play(String path) throws Exception {
        // reset returns the player to the idle state, the only state that accepts a new data
        // source, so any song already playing is stopped first; prepare blocks until the file is
        // ready.
        reset();
        setDataSource(path);
        prepare();
        resume();
        Constant.isAudioPlay = true;
    }

    // Starts at Constant.playSpeed
    public void resume() {
        // Playback speed is set only on API 23 and later; older devices play at normal speed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            setPlaybackParams(new PlaybackParams().setSpeed((float) Constant.playSpeed));
        start();
    }
}
