package com.alsano.device;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.alsano.qisuen.R;

public class SoundPlayer {

    private static SoundPlayer instance;

    private SoundPool soundPool;

    private float volume = 0.1f;
    private int streamId = -1;

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    private void loadSound(Context context, int soundId) {
        if (soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        } else {
            if (streamId != -1) {
                soundPool.unload(streamId);
            }
        }

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int streamId, int status) {
                soundPool.play(SoundPlayer.this.streamId, volume, volume, 0, 0, 1.0f);
            }
        });
        streamId = soundPool.load(context, soundId, 1);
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
            if (streamId != -1) {
                soundPool.unload(streamId);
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
