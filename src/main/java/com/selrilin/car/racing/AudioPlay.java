/*
 * Keeps one app-wide looping MediaPlayer in static fields, so every caller shares it: playAudio
 * replaces it, the pause, stop and resume methods act on whichever player is current, and release
 * frees it. isplayingAudio records the last state set through these methods.
 */
package com.selrilin.car.racing;

import android.content.Context;
import android.media.MediaPlayer;

public class AudioPlay {
    public static MediaPlayer mediaPlayer = null;
    public static boolean isplayingAudio = false;


    /**
     * Each call releases the old player and creates a new one in the shared reference. If
     * isplaying is false, the player is created but left stopped.
     */
    public static void playAudio(Context context,int mp3Song,boolean isplaying){
        release();
        mediaPlayer=MediaPlayer.create(context, mp3Song);
        if (isplaying) {
            isplayingAudio = true;
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        }
    }
    public static void stopAudio(){
        if (mediaPlayer == null) {
            return;
        }
        
        isplayingAudio=false;
        // Pausing rather than stopping keeps the player prepared, so ResumeAudio can start it
        // again.
        mediaPlayer.pause();
    }
    public static void PauseAudio(){
        if (mediaPlayer == null) {
            return;
        }
        isplayingAudio=false;
        mediaPlayer.pause();
    }
    public static void ResumeAudio(){
        if (mediaPlayer == null) {
            return;
        }
        
        if (!mediaPlayer.isPlaying()){
            isplayingAudio=true;
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        }
    }

    public static void release() {

        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }

        mediaPlayer.release();
        // Clearing the reference makes every other method return early until playAudio creates a
        // new player.
        mediaPlayer = null;
    }


}
