// Stand-in for the AnyChat video-chat SDK (not served): a text message from another user.
package com.soltetra.anychat;

public interface AnyChatTextMsgEvent {
    void OnAnyChatTextMessage(int dwFromUserID, int dwToUserID, boolean bSecret, String message);
}
