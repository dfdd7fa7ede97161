/*
 * Keeps one shared MediaPlayer on the music stream, created on the first getPlayer call, plus
 * public flags describing its state. stopPlayback clears the flags, then stops and resets the
 * player so it can take a new source.
 */
package com.talnovo.pmdb.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class SoundPlayer {

    public static boolean isPlaying = false;
    public static boolean isPreparing = false;
    public static boolean stopWhenPrepared = false;

    private static MediaPlayer player;

    public static synchronized MediaPlayer getPlayer() {
        if(player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        return player;
    }

    public static synchronized void stopPlayback() {
        stopWhenPrepared = false;
        isPlaying = false;
        isPreparing = false;
        getPlayer().stop();
        // reset returns the player to its idle state, ready for a new data source.
        getPlayer().reset();
    }
}
