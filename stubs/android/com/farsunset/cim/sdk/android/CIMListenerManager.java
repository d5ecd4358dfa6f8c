// Stand-in for the CIM push SDK, which no registry here serves.
package com.farsunset.cim.sdk.android;

import com.farsunset.cim.sdk.android.model.Message;
import com.farsunset.cim.sdk.android.model.ReplyBody;
import com.farsunset.cim.sdk.android.model.SentBody;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

/**
 * The listeners that hear the push connection's events, in their dispatch order.
 */
public class CIMListenerManager {

    private static final List<CIMEventListener> listeners = new ArrayList<>();

    public static synchronized void registerMessageListener(CIMEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listeners.sort(Comparator.comparingInt(CIMEventListener::getEventDispatchOrder));
        }
    }

    private static void notifyAll(Consumer<CIMEventListener> event) {
        List<CIMEventListener> copy;
        synchronized (CIMListenerManager.class) {
            copy = new ArrayList<>(listeners);
        }
        copy.forEach(event);
    }

    public static void notifyOnMessageReceived(Message message) {
        notifyAll(listener -> listener.onMessageReceived(message));
    }

    public static void notifyOnReplyReceived(ReplyBody body) {
        notifyAll(listener -> listener.onReplyReceived(body));
    }

    public static void notifyOnSendFinished(SentBody body) {
        notifyAll(listener -> listener.onSendFinished(body));
    }

    public static void notifyOnConnectFinished(boolean hasAutoBind) {
        notifyAll(listener -> listener.onConnectFinished(hasAutoBind));
    }

    public static void notifyOnConnectionClosed() {
        notifyAll(CIMEventListener::onConnectionClosed);
    }

    public static void notifyOnConnectFailed() {
        notifyAll(CIMEventListener::onConnectFailed);
    }

    /**
     * This stub can only clear all listeners at once; the SDK's manager can also remove a single
     * listener with removeMessageListener.
     */
    public static synchronized void destroy() {
        listeners.clear();
    }
}
