package com.github.bassaer.chatmessageview.model;

import android.graphics.Bitmap;

import com.github.bassaer.chatmessageview.util.DateFormatter;
import com.github.bassaer.chatmessageview.util.DefaultTimeFormatter;

import java.util.Calendar;

/**
 * Stand-in for chatmessageview's message (the library is not served here): one chat message, its
 * sender and side, its text or picture and its send time, as ChatView holds and shows it. Only the
 * members the app calls, and the getters ChatView reads.
 */
public class Message {
    public enum Type { TEXT, PICTURE }

    private ChatUser user;
    private boolean usernameVisibility, iconVisibility, right, messageStatusVisibility;
    private Calendar sendTime = Calendar.getInstance();
    private DateFormatter dateFormatter = new DateFormatter();
    private DefaultTimeFormatter sendTimeFormatter = new DefaultTimeFormatter();
    private Type type = Type.TEXT;
    private String text;
    private Bitmap picture;

    public void setUser(ChatUser user) { this.user = user; }
    public ChatUser getUser() { return user; }
    public void setUsernameVisibility(boolean visible) { usernameVisibility = visible; }
    public boolean getUsernameVisibility() { return usernameVisibility; }
    public void setIconVisibility(boolean visible) { iconVisibility = visible; }
    public boolean getIconVisibility() { return iconVisibility; }
    public void setSendTime(Calendar sendTime) { this.sendTime = sendTime; }
    public Calendar getSendTime() { return sendTime; }
    public void setDateFormatter(DateFormatter formatter) { dateFormatter = formatter; }
    public DateFormatter getDateFormatter() { return dateFormatter; }
    public void setSendTimeFormatter(DefaultTimeFormatter formatter) { sendTimeFormatter = formatter; }
    public DefaultTimeFormatter getSendTimeFormatter() { return sendTimeFormatter; }
    public void setType(Type type) { this.type = type; }
    public Type getType() { return type; }
    public void setRight(boolean right) { this.right = right; }
    public boolean isRight() { return right; }
    public void setText(String text) { this.text = text; }
    public String getText() { return text; }
    public void setPicture(Bitmap picture) { this.picture = picture; }
    public Bitmap getPicture() { return picture; }
    public void setMessageStatusVisibility(boolean visible) { messageStatusVisibility = visible; }
    public boolean getMessageStatusVisibility() { return messageStatusVisibility; }
}
