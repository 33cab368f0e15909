/*
 * Plays short effects through a one-stream SoundPool that holds the step sound, and background
 * music through a single looping MediaPlayer. musicEnabled is read from the MUSIC setting and
 * saved back to it, and it gates both effect playback and music starts. stopAllSounds pauses the
 * music rather than releasing it, so a later enable or resume continues the same track.
 */
package com.pelnetra.cubloid.platform;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.pelnetra.cubloid.Cubloid;
import com.pelnetra.cubloid.R;

import java.util.HashMap;
import java.util.Map;

public final class SoundManager {
    private final Cubloid activity;
    private final SoundPool soundPool;
    private final Map<Integer, Integer> soundIds;
    /**
     * Maps a sound resource id to the stream id of its latest play, so stopAllSounds can stop it.
     */
    private final Map<Integer, Integer> streamIds = new HashMap<Integer, Integer>();
    private boolean musicEnabled;
    private MediaPlayer music;
    private int currentMusicId;

    public SoundManager(Cubloid activity) {
        soundIds = new HashMap<Integer, Integer>();
        this.activity = activity;
        this.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .build();
        } else {
            //noinspection deprecation
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        // Keyed by resource id, the same key playSound looks up, so step_sound is the only sound
        // that can be played.
        soundIds.put(R.raw.step_sound, soundPool.load(activity.getApplicationContext(), R.raw.step_sound, 1));

        musicEnabled = activity.storage.getFlag(SettingsStore.Setting.MUSIC);
    }

    public final void release() {
        soundPool.release();
        if (music != null) {
            music.release();
        }
    }

    public final void playMusic(int musicId) {
        // currentMusicId starts at 0, so the first real resource id always creates a player, while
        // repeating the current id leaves the track running.
        if (musicId != currentMusicId) {
            if (music != null) {
                music.release();
            }
            music = MediaPlayer.create(activity.getApplicationContext(), musicId);
            music.setLooping(true);
            if (musicEnabled) {
                music.start();
            }

            currentMusicId = musicId;
        }
    }

    public final void setMusicEnabled(boolean musicEnabled) {
        // Saved at once, so the constructor restores the choice the next time it runs.
        this.musicEnabled = musicEnabled;

        activity.storage.putValue(SettingsStore.Setting.MUSIC, musicEnabled);

        if (!musicEnabled) {
            stopAllSounds();
        } else if (music != null) {
            music.start();
        }
    }
    public final void pause() {
        soundPool.autoPause();
        if (music != null && music.isPlaying()) {
            music.pause();
        }
    }

    public final void playSound(int soundId) {
        if (musicEnabled) {
            // Plays at full volume on both channels, with priority 1, no looping and normal rate.
            streamIds.put(soundId, soundPool.play(soundIds.get(soundId), 1, 1, 1, 0, 1f));
        }
    }

    public final void resume() {
        soundPool.autoResume();
        // Music restarts only when enabled, so turning it off while paused keeps it silent on
        // return.
        if (music != null && musicEnabled) {
            music.start();
        }
    }

    public final void stopAllSounds() {
        for (int streamId : streamIds.values()) {
            soundPool.stop(streamId);
        }
        if (music != null) {
            music.pause();
        }
    }
}
