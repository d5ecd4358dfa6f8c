// Stand-in for the CIM push SDK, which no registry here serves. It keeps one TCP connection to
// the push server (stubs/server/PushServer.java), one JSON object a line each way, and
// broadcasts each event to the app's CIMEventBroadcastReceiver.
package com.farsunset.cim.sdk.android;

import android.content.Context;
import android.content.Intent;

import com.farsunset.cim.sdk.android.model.Message;
import com.farsunset.cim.sdk.android.model.ReplyBody;
import com.farsunset.cim.sdk.android.model.SentBody;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CIMPushManager {

    public static final String ACTION_EVENT = "com.farsunset.cim.EVENT";
    static final String EXTRA_EVENT = "event";
    static final String EXTRA_DATA = "data";
    static final String EVENT_MESSAGE = "message";
    static final String EVENT_CONNECTED = "connected";
    static final String EVENT_CLOSED = "closed";
    static final String EVENT_FAILED = "failed";
    static final String EVENT_REPLY = "reply";
    static final String EVENT_SENT = "sent";

    private static final ExecutorService writer = Executors.newSingleThreadExecutor();
    private static Socket socket;
    private static PrintWriter out;

    /**
     * Connects on a background thread, replacing any connection there is, then reads what the
     * server pushes until the connection closes.
     */
    public static void connect(Context context, String ip, int port) {
        Context app = context.getApplicationContext();
        // In this stub the connection is a plain socket on a thread of its own, whereas the SDK
        // keeps its connection in its own push service.
        new Thread(() -> {
            Socket connection = new Socket();
            try {
                connection.connect(new InetSocketAddress(ip, port), 10000);
                synchronized (CIMPushManager.class) {
                    close();
                    socket = connection;
                    out = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(),
                            StandardCharsets.UTF_8), true);
                }
            } catch (Exception e) {
                broadcast(app, EVENT_FAILED, null);
                return;
            }
            broadcast(app, EVENT_CONNECTED, null);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                    StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    JSONObject json = new JSONObject(line);
                    if ("reply".equals(json.optString("type"))) {
                        broadcast(app, EVENT_REPLY, new ReplyBody(json.optString("key"), json.optString("code")));
                    } else {
                        broadcast(app, EVENT_MESSAGE, new Message(json.optLong("id"), json.optString("action"),
                                json.optString("title"), json.optString("content"), json.optString("extra")));
                    }
                }
            } catch (Exception e) {
                // the connection was stopped or broke
            }
            broadcast(app, EVENT_CLOSED, null);
        }, "cim-connection").start();
    }

    public static void bind(Context context, String uid) {
        Context app = context.getApplicationContext();
        writer.execute(() -> {
            PrintWriter target;
            synchronized (CIMPushManager.class) {
                target = out;
            }
            if (target != null) {
                target.println("{\"type\":\"bind\",\"uid\":" + JSONObject.quote(uid) + "}");
                broadcast(app, EVENT_SENT, new SentBody("client_bind", uid));
            }
        });
    }

    public static synchronized boolean isConnected(Context context) {
        return socket != null && !socket.isClosed();
    }

    public static synchronized void stop(Context context) {
        close();
    }

    /**
     * Stops the connection and forgets every listener.
     */
    public static void destroy(Context context) {
        stop(context);
        CIMListenerManager.destroy();
    }

    private static void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ignored) {
        }
        socket = null;
        out = null;
    }

    private static void broadcast(Context app, String event, Serializable data) {
        app.sendBroadcast(new Intent(ACTION_EVENT).setPackage(app.getPackageName())
                .putExtra(EXTRA_EVENT, event).putExtra(EXTRA_DATA, data));
    }
}
