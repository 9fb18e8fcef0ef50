/*
 * Plays one short sound at a time from a single-stream SoundPool. Each play request unloads the
 * previous sample, loads the new raw resource and starts it from the load-complete callback at the
 * volume set by the calling method. release frees the pool and clears the singleton, so the next
 * getInstance builds a fresh player.
 */
package com.alsano.device;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.alsano.qisuen.R;

public class SoundPlayer {

    private static SoundPlayer instance;

    private SoundPool soundPool;

    /**
     * Set by each play method before loading: 0.1 for the button sound, 0.4 for answer sounds and
     * 0.9 for practice sounds.
     */
    private float volume = 0.1f;
    private int soundId = -1;

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    private void loadSound(Context context, int resId) {
        if (soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        } else {
            if (soundId != -1) {
                soundPool.unload(soundId);
            }
        }

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays the soundId from the latest load, at the volume chosen by the play method
                // that started it.
                soundPool.play(soundId, volume, volume, 0, 0, 1.0f);
            }
        });
        soundId = soundPool.load(context, resId, 1);
    }

    public void playButtonSound(Context context) {
        volume = 0.1f;
        if (context != null) {
            loadSound(context, R.raw.music_button_slide);
        }
    }

    public void playAnswerSound(Context context, boolean isRight) {
        volume = 0.4f;
        if (context != null) {
            loadSound(context, isRight ? R.raw.music_answer_right : R.raw.music_answer_error);
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.setOnLoadCompleteListener(null);
            if (soundId != -1) {
                soundPool.unload(soundId);
            }
            soundPool.release();
        }
        soundPool = null;
        instance = null;
    }

    public void playPracticeSound(Context context, boolean isSuccess) {
        volume = 0.9F;
        if (context != null) {
            loadSound(context, isSuccess ? R.raw.music_practice_success : R.raw.music_practice_fail);
        }
    }

}
