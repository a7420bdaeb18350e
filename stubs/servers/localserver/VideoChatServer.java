// Stand-in for the video-chat server that the AnyChat SDK stand-in connects to, which this machine
// can't reach: the room side of its line protocol on a loopback port. It logs users in, lets them
// enter rooms, tells them how many are in the room (the auditor is in it unless the setting
// videochat.agentInRoom is false), and can make the auditor send a text, leave, or drop the links.
// No audio or video flows.
// Start: bash stubs/servers/run VideoChatServer PORT
package localserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoChatServer {
    /** The auditor's user id in every room. */
    public static final int AGENT_ID = 9001;

    private final ServerSocket server;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    /** The texts the users sent, in order. */
    public final List<String> texts = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean agentInRoom = Boolean.parseBoolean(System.getProperty("videochat.agentInRoom", "true"));
    private int nextUserId = 1;

    public VideoChatServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    clients.add(client);
                    new Thread(() -> serve(client), "videochat-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "videochat");
        accept.start();
    }

    public static void main(String[] args) throws IOException {
        VideoChatServer server = new VideoChatServer(Integer.parseInt(args[0]));
        System.out.println("video-chat server on 127.0.0.1:" + server.port());
    }

    public int port() {
        return server.getLocalPort();
    }

    public void setAgentInRoom(boolean inRoom) {
        agentInRoom = inRoom;
    }

    private void serve(Socket client) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            PrintWriter out = new PrintWriter(client.getOutputStream(), true);
            for (String line; (line = in.readLine()) != null; ) {
                String[] part = line.split(" ", 3);
                if (part[0].equals("LOGIN")) {
                    synchronized (this) {
                        out.println("LOGIN " + nextUserId++ + " 0");
                    }
                } else if (part[0].equals("ENTER")) {
                    out.println("ENTER " + part[1] + " 0");
                    out.println("ONLINE " + (agentInRoom ? 2 : 1) + " " + part[1]);
                } else if (part[0].equals("TEXT")) {
                    texts.add(part.length > 2 ? part[2] : "");
                }
            }
        } catch (IOException e) {
            // The user went away.
        } finally {
            clients.remove(client);
        }
    }

    /** The auditor sends text to everyone in the rooms. */
    public void agentSays(String text) {
        broadcast("TEXT " + AGENT_ID + " " + text);
    }

    /** The auditor leaves the rooms. */
    public void agentLeaves() {
        broadcast("USER " + AGENT_ID + " 0");
    }

    /** Closes every user's link. */
    public void dropLinks() throws IOException {
        synchronized (clients) {
            for (Socket client : clients) {
                client.close();
            }
        }
    }

    public void stop() throws IOException {
        server.close();
        dropLinks();
    }

    private void broadcast(String line) {
        synchronized (clients) {
            for (Socket client : clients) {
                try {
                    new PrintWriter(client.getOutputStream(), true).println(line);
                } catch (IOException e) {
                    // That user is gone.
                }
            }
        }
    }
}
