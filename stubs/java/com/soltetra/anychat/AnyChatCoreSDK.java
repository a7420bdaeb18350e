// Stand-in for the AnyChat video-chat SDK (a vendor SDK with native libraries, not served). It
// speaks a small line protocol with the video-chat server over TCP: LOGIN name -> "LOGIN id err";
// ENTER room -> "ENTER room err" and "ONLINE count room"; the server may push "USER id 1|0" (a
// user entered or left) and "TEXT from message"; TEXT to message sends one. Events reach the
// registered listeners on the main thread. No audio or video flows.
package com.soltetra.anychat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class AnyChatCoreSDK {
    private static AnyChatCoreSDK instance;
    public AnyChatCameraHelper mCameraHelper = new AnyChatCameraHelper();
    private final Handler main = new Handler(Looper.getMainLooper());
    private AnyChatBaseEvent baseEvent;
    private AnyChatTextMsgEvent textEvent;
    private Socket socket;
    private PrintWriter out;
    private int userId;

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (instance == null) {
            instance = new AnyChatCoreSDK();
        }
        return instance;
    }

    public void SetBaseEvent(AnyChatBaseEvent event) {
        baseEvent = event;
    }

    public void SetTextMessageEvent(AnyChatTextMsgEvent event) {
        textEvent = event;
    }

    /**
     * Fixed in this stub, while the AnyChat SDK reports the version of the native library it has
     * loaded.
     */
    public int GetSDKMainVersion() {
        return 7;
    }

    public int GetSDKSubVersion() {
        return 0;
    }

    public String GetSDKBuildTime() {
        return "stand-in";
    }

    /** Connects to the server on a worker thread; the outcome comes as OnAnyChatConnectMessage. */
    public void Connect(final String host, final int port) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket connected = new Socket();
                try {
                    connected.connect(new InetSocketAddress(host, port), 5000);
                    synchronized (AnyChatCoreSDK.this) {
                        socket = connected;
                        out = new PrintWriter(connected.getOutputStream(), true);
                    }
                } catch (IOException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            baseEvent.OnAnyChatConnectMessage(false);
                        }
                    });
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        baseEvent.OnAnyChatConnectMessage(true);
                    }
                });
                read(connected);
            }
        }, "anychat").start();
    }

    private void read(Socket connected) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connected.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                final String[] part = line.split(" ", 3);
                post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(part);
                    }
                });
            }
        } catch (IOException e) {
            // The link is gone, as below.
        }
        boolean closedHere;
        synchronized (this) {
            closedHere = socket != connected;
        }
        if (!closedHere) {
            post(new Runnable() {
                @Override
                public void run() {
                    baseEvent.OnAnyChatLinkCloseMessage(0);
                }
            });
        }
    }

    private void dispatch(String[] part) {
        switch (part[0]) {
            case "LOGIN":
                userId = Integer.parseInt(part[1]);
                baseEvent.OnAnyChatLoginMessage(userId, Integer.parseInt(part[2]));
                break;
            case "ENTER":
                baseEvent.OnAnyChatEnterRoomMessage(Integer.parseInt(part[1]), Integer.parseInt(part[2]));
                break;
            case "ONLINE":
                baseEvent.OnAnyChatOnlineUserMessage(Integer.parseInt(part[1]), Integer.parseInt(part[2]));
                break;
            case "USER":
                baseEvent.OnAnyChatUserAtRoomMessage(Integer.parseInt(part[1]), "1".equals(part[2]));
                break;
            case "TEXT":
                if (textEvent != null) {
                    textEvent.OnAnyChatTextMessage(Integer.parseInt(part[1]), userId, false, part.length > 2 ? part[2] : "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The password is ignored and only the name goes to the server, unlike the AnyChat SDK, which
     * passes both for the login.
     */
    public void Login(String user, String password) {
        send("LOGIN " + user);
    }

    /**
     * The room password is ignored here, unlike the AnyChat SDK, which sends it with the request
     * to enter the room.
     */
    public void EnterRoom(int roomId, String password) {
        send("ENTER " + roomId);
    }

    /**
     * The secret flag is ignored and newlines become spaces, unlike the AnyChat SDK, which passes
     * the flag on to the receiver.
     */
    public int SendTextMessage(int toUserId, int secret, String message) {
        return send("TEXT " + toUserId + " " + message.replace('\n', ' ')) ? 0 : -1;
    }

    public void LeaveRoom(int roomId) {
        send("LEAVE " + roomId);
    }

    public synchronized void Logout() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // Closed already.
            }
            socket = null;
            out = null;
        }
    }

    public void Release() {
        Logout();
        baseEvent = null;
        textEvent = null;
    }

    private synchronized boolean send(String line) {
        if (out == null) {
            return false;
        }
        out.println(line);
        return true;
    }

    private void post(Runnable runnable) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (baseEvent != null) {
                    runnable.run();
                }
            }
        });
    }
}
