package com.alsano.helper;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.alsano.device.CrashHandler;

import java.util.Locale;

/**
 * Start-up work of the app: installs the crash handler and makes the speech engine that reads
 * words without a sound file.
 */
public class AppInitHelper {

    private static AppInitHelper instance;

    public SpeechEngine speechEngine;

    public static AppInitHelper getInstance() {
        if (instance == null) {
            instance = new AppInitHelper();
        }
        return instance;
    }

    /**
     * Calling init again shuts down the previous speech engine before making a new one, so only
     * one TextToSpeech is kept.
     */
    public void init(Context context) {
        // Installed once: a second install would make the handler its own default handler.
        if (Thread.getDefaultUncaughtExceptionHandler() != CrashHandler.getInstance()) {
            CrashHandler.getInstance().init(context);
        }
        if (speechEngine != null) {
            speechEngine.shutdown();
        }
        speechEngine = new SpeechEngine(context);
    }

    /**
     * Reads a word aloud with Android's TextToSpeech.
     */
    public static class SpeechEngine implements TextToSpeech.OnInitListener {

        private TextToSpeech textToSpeech;

        SpeechEngine(Context context) {
            textToSpeech = new TextToSpeech(context, this);
        }

        @Override
        public void onInit(int status) {
            // US English is set only when the engine starts; on failure the language is left as it
            // was.
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech.setLanguage(Locale.US);
            }
        }

        public void speak(String text) {
            // QUEUE_FLUSH cuts off any word still being spoken, and the word itself serves as the
            // utterance id.
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        }

        void shutdown() {
            textToSpeech.shutdown();
        }
    }
}
