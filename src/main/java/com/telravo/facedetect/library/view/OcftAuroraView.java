package com.telravo.facedetect.library.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pingan.reai.face.view.ReAuroraView;

/**
 * The SDK's aurora view: the engine's, under the SDK's name.
 */
public class OcftAuroraView extends ReAuroraView {
    public OcftAuroraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
