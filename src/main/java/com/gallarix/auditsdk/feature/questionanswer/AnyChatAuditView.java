package com.gallarix.auditsdk.feature.questionanswer;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.core.AppDataHelper;
import com.gallarix.auditsdk.core.AuditPageConfig;
import com.gallarix.auditsdk.mock.AuditView;
import com.gallarix.auditsdk.util.Logger;
import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.AnyChatTextMsgEvent;
import com.soltetra.anychat.WrapCameraHelper;

/**
 * The audit's video call over the AnyChat SDK: the local camera on the screen's surface, then
 * connect to the video-chat server the audit config names, log in, enter the page's room and wait
 * for the auditor there. It tells the screen when the call is up (onReady), when the auditor is
 * not in the room (onSkip), leaves it (onTimeout), when the link is lost (onSelect) and when the
 * call can't be made (onError).
 */
public class AnyChatAuditView implements AuditView {
    private static final String TAG = "AnyChatAuditView";
    private final AuditPageConfig config;
    private AnyChatCoreSDK sdk;
    private AuditCallback callback;
    private String[] resolution;
    private String screenSetting;
    private int roomId;

    public AnyChatAuditView(AuditPageConfig config) {
        this.config = config;
    }

    @Override
    public void init(Context context, AuditCallback callback) {
        this.callback = callback;
        sdk = AnyChatCoreSDK.getInstance(context);
        sdk.mCameraHelper = new WrapCameraHelper();
        sdk.SetBaseEvent(this);
    }

    @Override
    public void setCallback(AuditCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setResolution(String[] resolution) {
        this.resolution = resolution;
    }

    @Override
    public void scheduleStart(SurfaceView surfaceView) {
        surfaceView.getHolder().addCallback(sdk.mCameraHelper);
    }

    @Override
    public void onTextMessage(AnyChatTextMsgEvent textmessage) {
        sdk.SetTextMessageEvent(textmessage);
    }

    /** The camera switch: the other camera for the local video. */
    @Override
    public void onStatus(boolean success, String msg) {
        sdk.mCameraHelper.SwitchCamera();
    }

    @Override
    public void showOptions(String[] options) {
    }

    /** Leaves the room and the server. */
    @Override
    public void pause() {
        sdk.LeaveRoom(roomId);
        sdk.Release();
    }

    /** Connects to the video-chat server; the rest follows from its events. */
    @Override
    public void finish() {
        AppDataHelper dataHelper = AuditSdk.get().getDataHelper();
        Logger.info(TAG, "connect " + dataHelper.getAnychatHost() + ":" + dataHelper.getAnychatPort()
                + ", resolution " + (resolution == null ? null : TextUtils.join("x", resolution)) + ", " + screenSetting);
        sdk.Connect(dataHelper.getAnychatHost(), dataHelper.getAnychatPort());
    }

    @Override
    public void setAuditNo(String auditNo) {
        this.screenSetting = auditNo;
    }

    @Override
    public int getStatus() {
        return sdk.GetSDKMainVersion();
    }

    /** Sends a text to the auditor. */
    @Override
    public void setRoomName(String roomName) {
        sdk.SendTextMessage(-1, 0, roomName);
    }

    @Override
    public int getMode() {
        return sdk.GetSDKSubVersion();
    }

    @Override
    public String getName() {
        return sdk.GetSDKBuildTime();
    }

    @Override
    public void clear() {
    }

    /** The connection outlives the screen's stops, so nothing is redone. */
    @Override
    public void reset() {
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        if (bSuccess) {
            sdk.Login(TextUtils.isEmpty(config.getMobileNo()) ? config.getAuditNo() : config.getMobileNo(), "");
        } else {
            callback.onError();
        }
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        if (dwErrorCode == 0) {
            roomId = TextUtils.isEmpty(config.getRoomId()) ? 0 : Integer.parseInt(config.getRoomId());
            sdk.EnterRoom(roomId, "");
        } else {
            callback.onError();
        }
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        if (dwErrorCode != 0) {
            callback.onError();
        }
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        if (dwUserNum > 1) {
            callback.onReady();
        } else {
            callback.onSkip();
        }
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        if (bEnter) {
            callback.onReady();
        } else {
            callback.onTimeout();
        }
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        callback.onSelect(dwErrorCode);
    }
}
