// Stand-in for the face-liveness engine com.pingan.reai.face (not served): the view the engine
// shows its aurora colours in. Without the engine no colour is drawn.
package com.pingan.reai.face.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ReAuroraView extends View {
    private AuroraColorChangeListener listener;

    public ReAuroraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAuroraColorChangeListener(AuroraColorChangeListener listener) {
        this.listener = listener;
    }

    public interface AuroraColorChangeListener {
        void onDrawColor(int color);
    }
}
