/*
 * Background service that speaks a word aloud with Android's TextToSpeech. Callers start it with
 * the text under the WORD extra; speak holds the word in mPendingWord until onInit reports the
 * engine ready. Each new word stops current speech and flushes the queue, so only the latest
 * request is heard.
 */
package com.lanrovo.flashcards.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Locale;

public class TTS extends Service implements TextToSpeech.OnInitListener {

    private static final String TAG = "TTSService";
    public static final String WORD = "word";
    private TextToSpeech mTTS;
    private boolean mReady = false;
    private String mPendingWord;

    @Override
    public void onCreate() {
        super.onCreate();
        mTTS = new TextToSpeech(getApplicationContext(), this);
    }

    @Override
    public void onDestroy() {
        if (mTTS != null) {
            mTTS.stop();
            mTTS.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // A negative return means the locale is unsupported; UK English is preferred, then
            // generic English, else the engine default stays.
            if (mTTS.isLanguageAvailable(Locale.UK) >= 0) {
                mTTS.setLanguage(Locale.UK);
            } else if (mTTS.isLanguageAvailable(Locale.ENGLISH) >= 0) {
                mTTS.setLanguage(Locale.ENGLISH);
            }
            // On a failed init mReady stays false, so later words only overwrite mPendingWord and
            // nothing is spoken.
            mReady = true;
            // mPendingWord is null if no word arrived yet; speak's isEmpty check then skips it.
            speak(mPendingWord);
        }
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        String word=i.getStringExtra(WORD);
        if (!TextUtils.isEmpty(word)) {
            speak(word);
        }

        // If the process is killed the service is not recreated, so an unspoken word is dropped.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    private void speak(String word) {
        if (!mReady) {
            // The engine initialises asynchronously; onInit speaks the latest word asked for.
            mPendingWord = word;
        } else if (mTTS != null && !TextUtils.isEmpty(word)) {
            if (mTTS.isSpeaking()) {
                mTTS.stop();
            }
            mTTS.speak(word, TextToSpeech.QUEUE_FLUSH, null);
        }
    }


}
