/*
 * Singleton around the iFlytek SpeechSynthesizer that speaks prompt texts. By default it drops new
 * text while speech is in progress. mSpeaking and mSpeakingText are set when speaking starts and
 * cleared in the listener's onCompleted, whether or not an error occurred. init must run before
 * startSpeaking, otherwise calls are logged and ignored. destroy releases the engine.
 */
package com.pritenex.ocr.utils;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class TTSUtils {
    private String mSpeakingText = "";
    /**
     * Set to true before the engine reports onSpeakBegin, so a second call made immediately
     * afterwards is already skipped.
     */
    private boolean mSpeaking = false;
    /**
     * When true, each call starts the new text regardless of mSpeaking.
     */
    private boolean mSpeakImmediately = false;
    private SpeechSynthesizer mTts;
    private final SynthesizerListener mSynthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            mSpeaking = true;
        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
            if (speechError != null) {
                LogUtils.e("TTSUtils | SynthesizerListener onCompleted | speechError = " + speechError);
            }

            mSpeaking = false;
            mSpeakingText = "";
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    private TTSUtils() {

    }

    public static TTSUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Example with the default setting: startSpeaking("A") and then startSpeaking("B") before A
     * completes. B is only logged as skipped, and getSpeakingText still returns "A".
     */
    public void startSpeaking(String text) {
        if (mTts == null) {
            LogUtils.e("TTSUtils | startSpeaking, mTts == null, return");
            return;
        }

        if (mSpeakImmediately) {
            mSpeaking = true;
            mSpeakingText = text;
            mTts.startSpeaking(text, mSynthesizerListener);
            LogUtils.d("TTSUtils | startSpeaking | text = " + text);
        } else if (!mSpeaking) {
            mSpeaking = true;
            mSpeakingText = text;
            mTts.startSpeaking(text, mSynthesizerListener);
            LogUtils.d("TTSUtils | startSpeaking | text = " + text);
        } else {
            LogUtils.d("TTSUtils | startSpeaking, text = " + text + " | speaking now, skip");
        }
    }

    /**
     * The flags are not reset here. They are cleared only by the listener's onCompleted.
     */
    public void stopSpeaking() {
        if (mTts != null) {
            mTts.stopSpeaking();
        }
    }

    public boolean isSpeaking() {
        return mSpeaking;
    }

    public String getSpeakingText() {
        return mSpeakingText;
    }

    public void setSpeakImmediately(boolean speakImmediately) {
        mSpeakImmediately = speakImmediately;
    }

    /**
     * The synthesizer is created with a null init listener. Speed and volume are passed as
     * strings, and the engine type is set to cloud.
     */
    public void init(Context context) {
        mTts = SpeechSynthesizer.createSynthesizer(context, null);
        // 合成参数设置
        mTts.setParameter("voice_name", "xiaoyan");
        mTts.setParameter("speed", "40");
        mTts.setParameter("volume", "80");
        mTts.setParameter("engine_type", "cloud");
    }

    public void destroy() {
        if (mTts != null) {
            mTts.destroy();
        }
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call by class initialization,
     * which the JVM runs only once.
     */
    private static final class SingletonHolder {
        private static final TTSUtils INSTANCE = new TTSUtils();
    }
}
