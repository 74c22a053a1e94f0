/*
 * A Message with an extra clas string. The private no-argument constructor exists for reflective
 * construction, such as getValue(Class), which requires one.
 */
package com.dratelor.yash.timetableditu.model;

public class ChatMessage extends Message {

    private String clas;

    private ChatMessage() {
    }

    public ChatMessage(String key, String text, String name, String username, long stime, String show, String clas) {
        super(key, text, name, username, stime, show);
        this.clas = clas;
    }

    public String getClas() {
        return clas;
    }
}
