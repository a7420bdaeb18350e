/*
 * Inert implementation of AuditView that only holds a callback and, when scheduled, reports
 * readiness after a fixed delay. Every chat event and UI method is empty, getStatus and getMode
 * return 0, and getName returns "Mock".
 */
package com.gallarix.auditsdk.mock;

import android.content.Context;
import android.view.SurfaceView;

import com.soltetra.anychat.AnyChatTextMsgEvent;

public class MockAuditView implements AuditView {
    /**
     * Written by both init and setCallback, so the later call wins.
     */
    private AuditCallback callback;
    @Override
    public void init(Context context, AuditCallback callback) {
        this.callback = callback;
    }

    @Override
    public void scheduleStart(SurfaceView surfaceView) {
        // postDelayed runs the task on the view's UI thread about 3000 ms later. The field is read
        // when the task runs, so a setCallback made during the wait is the callback that gets
        // onReady.
        surfaceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // There is no null check, so init or setCallback must have run before the delay
                // ends.
                callback.onReady();
            }
        }, 3000L);
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {

    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {

    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {

    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {

    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {

    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void onTextMessage(AnyChatTextMsgEvent textmessage) {

    }

    @Override
    public void onStatus(boolean success, String msg) {

    }

    @Override
    public void showOptions(String[] options) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void finish() {

    }

    @Override
    public void setAuditNo(String auditNo) {

    }

    @Override
    public int getStatus() {
        // Always 0, whatever calls came before.
        return 0;
    }

    @Override
    public void setRoomName(String roomName) {

    }

    @Override
    public int getMode() {
        // Always 0, as with getStatus.
        return 0;
    }

    @Override
    public String getName() {
        return "Mock";
    }

    @Override
    public void clear() {

    }

    @Override
    public void setResolution(String[] resolution) {
    }

    @Override
    public void setCallback(AuditCallback callback) {
        this.callback = callback;
    }
}
