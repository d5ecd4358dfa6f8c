// Stand-in for the CIM push SDK, which no registry here serves.
package com.farsunset.cim.sdk.android;

import android.net.NetworkInfo;

import com.farsunset.cim.sdk.android.model.Message;
import com.farsunset.cim.sdk.android.model.ReplyBody;
import com.farsunset.cim.sdk.android.model.SentBody;

public interface CIMEventListener {

    void onMessageReceived(Message message);

    void onReplyReceived(ReplyBody body);

    void onSendFinished(SentBody body);

    void onNetworkChanged(NetworkInfo info);

    void onConnectFinished(boolean hasAutoBind);

    void onConnectionClosed();

    void onConnectFailed();

    /**
     * Listeners with a lower order hear each event first.
     */
    int getEventDispatchOrder();
}
