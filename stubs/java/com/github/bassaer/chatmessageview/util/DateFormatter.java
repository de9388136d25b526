package com.github.bassaer.chatmessageview.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Stand-in for chatmessageview's date formatter (the library is not served here): the text of the
 * date line that ChatView puts above the first message of each day.
 */
public class DateFormatter {
    public String format(Calendar time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        format.setTimeZone(time.getTimeZone());
        return format.format(time.getTime());
    }
}
