package com.github.bassaer.chatmessageview.model;

import android.graphics.Bitmap;

/**
 * Stand-in for chatmessageview's chat user (the library is not served here): who sent a message,
 * with the name and icon that ChatView shows beside it. Only the members the app calls.
 */
public class ChatUser {
    private final Integer id;
    private final String name;
    private final Bitmap icon;

    public ChatUser(Integer id, String name, Bitmap icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public String getId() {
        return String.valueOf(id);
    }

    public String getName() {
        return name;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
