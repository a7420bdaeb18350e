/*
 * Contract for the audit screen. It receives chat-connection events through AnyChatBaseEvent, plus
 * text messages and status updates, and it shows answer options. It reports flow outcomes to its
 * owner through the nested AuditCallback, which init supplies and setCallback can replace later.
 */
package com.gallarix.auditsdk.mock;

import android.content.Context;
import android.view.SurfaceView;

import com.soltetra.anychat.AnyChatBaseEvent;
import com.soltetra.anychat.AnyChatTextMsgEvent;

public interface AuditView extends AnyChatBaseEvent {
    void init(Context context, AuditCallback callback);
    void scheduleStart(SurfaceView surfaceView);
    void onTextMessage(AnyChatTextMsgEvent textmessage);
    void onStatus(boolean success, String msg);
    void showOptions(String[] options);
    void pause();
    void finish();
    void setAuditNo(String auditNo);
    int getStatus();
    void setRoomName(String roomName);
    int getMode();
    String getName();
    void clear();
    void reset();

    /** The local video's capture size, {width, height}. */
    void setResolution(String[] resolution);

    void setCallback(AuditCallback callback);
    /**
     * Calls go from the view to its owner: ready, timeout, retry, next, the index of a chosen
     * option, finish, skip and error.
     */
    public interface AuditCallback {
        void onReady();
        void onTimeout();
        void onRetry();
        void onNext();
        void onSelect(int option);
        void onFinish();
        void onSkip();
        void onError();
    }
}
