// Stand-in for the CIM push SDK, which no registry here serves.
package com.farsunset.cim.sdk.android.model;

import java.io.Serializable;

/**
 * A request sent to the server, such as "client_bind" with the uid.
 */
public class SentBody implements Serializable {

    private final String key;
    private final String data;

    public SentBody(String key, String data) {
        this.key = key;
        this.data = data;
    }

    @Override
    public String toString() {
        return "SentBody{key=" + key + ", data=" + data + "}";
    }
}
