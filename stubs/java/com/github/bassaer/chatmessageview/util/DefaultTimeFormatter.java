package com.github.bassaer.chatmessageview.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Stand-in for chatmessageview's time formatter (the library is not served here): the send time
 * that ChatView shows under a message.
 */
public class DefaultTimeFormatter {
    public String format(Calendar time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(time.getTimeZone());
        return format.format(time.getTime());
    }
}
