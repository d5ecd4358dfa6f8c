// Stand-in for the CIM push SDK, which no registry here serves.
package com.farsunset.cim.sdk.android.model;

import java.io.Serializable;

/**
 * The server's answer to a request, such as "client_bind" with code "200".
 */
public class ReplyBody implements Serializable {

    private final String key;
    private final String code;

    public ReplyBody(String key, String code) {
        this.key = key;
        this.code = code;
    }

    @Override
    public String toString() {
        return "ReplyBody{key=" + key + ", code=" + code + "}";
    }
}
