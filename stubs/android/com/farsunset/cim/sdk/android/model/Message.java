// Stand-in for the CIM push SDK, which no registry here serves.
package com.farsunset.cim.sdk.android.model;

import java.io.Serializable;

/**
 * A message the push server pushed; extra is free text, here the order's JSON.
 */
public class Message implements Serializable {

    private final long id;
    private final String action;
    private final String title;
    private final String content;
    private final String extra;

    public Message(long id, String action, String title, String content, String extra) {
        this.id = id;
        this.action = action;
        this.title = title;
        this.content = content;
        this.extra = extra;
    }

    public long getId() {
        return id;
    }

    public String getAction() {
        return action;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "Message{id=" + id + ", action=" + action + ", title=" + title + ", content=" + content
                + ", extra=" + extra + "}";
    }
}
