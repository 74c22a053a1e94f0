/*
 * Chat message data exposed only through getters: key, text, name, username, the stime long and a
 * show string. The package-private no-argument constructor leaves every field null or 0 so that a
 * reflective mapper can fill them. ChatMessage's own no-argument constructor chains to it
 * implicitly.
 */
package com.dratelor.yash.timetableditu.model;

public class Message {

    private String key, text, name, username, show;
    private long stime;

    Message() {
    }

    public Message(String key, String text, String name, String username, long stime, String show) {
        this.key = key;
        this.text = text;
        this.name = name;
        this.username = username;
        this.stime = stime;
        this.show = show;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public long getStime() {
        return stime;
    }

    public String getShow() {
        return show;
    }
}
