// Stand-in for the CIM push SDK, which no registry here serves.
package com.farsunset.cim.sdk.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.farsunset.cim.sdk.android.model.Message;
import com.farsunset.cim.sdk.android.model.ReplyBody;
import com.farsunset.cim.sdk.android.model.SentBody;

/**
 * Receives what CIMPushManager broadcasts: a message goes to onMessageReceived, every other
 * event straight to the listeners.
 */
public abstract class CIMEventBroadcastReceiver extends BroadcastReceiver {

    protected Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Object data = intent.getSerializableExtra(CIMPushManager.EXTRA_DATA);
        // In this stub only these six events are passed on, so no listener's onNetworkChanged is
        // ever called, whereas the SDK's receiver also passes on the device's network changes.
        switch (String.valueOf(intent.getStringExtra(CIMPushManager.EXTRA_EVENT))) {
            case CIMPushManager.EVENT_MESSAGE:
                onMessageReceived((Message) data, intent);
                break;
            case CIMPushManager.EVENT_CONNECTED:
                CIMListenerManager.notifyOnConnectFinished(false);
                break;
            case CIMPushManager.EVENT_CLOSED:
                CIMListenerManager.notifyOnConnectionClosed();
                break;
            case CIMPushManager.EVENT_FAILED:
                CIMListenerManager.notifyOnConnectFailed();
                break;
            case CIMPushManager.EVENT_REPLY:
                CIMListenerManager.notifyOnReplyReceived((ReplyBody) data);
                break;
            case CIMPushManager.EVENT_SENT:
                CIMListenerManager.notifyOnSendFinished((SentBody) data);
                break;
        }
    }

    public abstract void onMessageReceived(Message message, Intent intent);
}
