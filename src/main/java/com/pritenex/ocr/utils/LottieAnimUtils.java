/*
 * Lazily created singleton that caches four Lottie compositions loaded from the assets paths
 * below. It plays one of them in a given view, looping forever. init must run before any play
 * call. Before init or after release, every play method returns without doing anything because its
 * composition is null.
 */
package com.pritenex.ocr.utils;

import android.animation.ValueAnimator;
import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;

public final class LottieAnimUtils {
    private static final String PATH_MOUTH = "lottie/mouth.json";
    private static final String PATH_NOD = "lottie/nod.json";
    private static final String PATH_SHAKE = "lottie/shake.json";
    private static final String PATH_BLINK = "lottie/blink.json";

    private static LottieAnimUtils sInstance;

    private LottieComposition mMouthComposition;
    private LottieComposition mNodComposition;
    private LottieComposition mShakeComposition;
    private LottieComposition mBlinkComposition;

    public static LottieAnimUtils getInstance() {
        if (sInstance == null) {
            sInstance = new LottieAnimUtils();
        }
        return sInstance;
    }

    /**
     * Each fromFileSync call reads and parses the asset on the calling thread. Calling init again
     * reloads all four compositions.
     */
    public void init(Context context) {
        mMouthComposition = LottieComposition.Factory.fromFileSync(context, PATH_MOUTH);
        mNodComposition = LottieComposition.Factory.fromFileSync(context, PATH_NOD);
        mShakeComposition = LottieComposition.Factory.fromFileSync(context, PATH_SHAKE);
        mBlinkComposition = LottieComposition.Factory.fromFileSync(context, PATH_BLINK);
    }

    /**
     * Views already playing keep their current composition. Only later play calls are affected.
     */
    public void release() {
        mMouthComposition = null;
        mNodComposition = null;
        mShakeComposition = null;
        mBlinkComposition = null;
    }

    public void playBlinkEyeAnimation(LottieAnimationView lottieAnimationView) {
        playAnimation(lottieAnimationView, mBlinkComposition);
    }

    public void playOpenMouthAnimation(LottieAnimationView lottieAnimationView) {
        playAnimation(lottieAnimationView, mMouthComposition);
    }

    public void playShakeHeadAnimation(LottieAnimationView lottieAnimationView) {
        playAnimation(lottieAnimationView, mShakeComposition);
    }

    public void playNodHeadAnimation(LottieAnimationView lottieAnimationView) {
        playAnimation(lottieAnimationView, mNodComposition);
    }

    private void playAnimation(LottieAnimationView lottieAnimationView,
                               LottieComposition lottieComposition) {
        if (lottieAnimationView == null || lottieComposition == null) {
            return;
        }

        // This is a reference check: if the view already shows this exact composition, a running
        // loop is left alone and not set and restarted. This lets callers repeat the call on every
        // update.
        if (lottieAnimationView.getComposition() == lottieComposition) {
            return;
        }

        lottieAnimationView.setComposition(lottieComposition);
        // INFINITE keeps the animation looping until another composition is set.
        lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
        lottieAnimationView.playAnimation();
    }
}
