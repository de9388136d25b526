/*
 * Unlike the library's MessageView, which is a ListView fed by an adapter, this stub is a
 * LinearLayout that builds and adds a new set of views for every message. It recycles none of them
 * and scrolls only through the ScrollView that ChatView puts around it.
 */
package com.github.bassaer.chatmessageview.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.bassaer.chatmessageview.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for chatmessageview's message list (the library is not served here): holds the
 * messages in the order they came and shows each one as a bubble, sent ones on the right and
 * received ones on the left, with a date line above the first message of each day.
 */
public class MessageView extends LinearLayout {
    private final List<Message> messageList = new ArrayList<>();
    int rightBubbleColor, leftBubbleColor, rightTextColor, leftTextColor, usernameColor, timeColor, dateColor;
    int marginTop, marginBottom;

    public MessageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    void add(Message message) {
        String day = message.getDateFormatter().format(message.getSendTime());
        Message last = messageList.isEmpty() ? null : messageList.get(messageList.size() - 1);
        if (last == null || !day.equals(last.getDateFormatter().format(last.getSendTime()))) {
            addView(text(day, dateColor, Gravity.CENTER_HORIZONTAL));
        }
        messageList.add(message);
        int side = message.isRight() ? Gravity.END : Gravity.START;
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(side);
        if (message.getIconVisibility() && message.getUser() != null && message.getUser().getIcon() != null) {
            ImageView icon = new ImageView(getContext());
            icon.setImageBitmap(message.getUser().getIcon());
            row.addView(icon, new LayoutParams(96, 96));
        }
        LinearLayout bubble = new LinearLayout(getContext());
        bubble.setOrientation(VERTICAL);
        bubble.setPadding(16, 8, 16, 8);
        bubble.setBackground(new ColorDrawable(message.isRight() ? rightBubbleColor : leftBubbleColor));
        if (message.getUsernameVisibility() && message.getUser() != null) {
            bubble.addView(text(message.getUser().getName(), usernameColor, side));
        }
        if (message.getType() == Message.Type.PICTURE && message.getPicture() != null) {
            ImageView picture = new ImageView(getContext());
            picture.setImageBitmap(message.getPicture());
            bubble.addView(picture);
        }
        if (message.getText() != null) {
            bubble.addView(text(message.getText(), message.isRight() ? rightTextColor : leftTextColor, side));
        }
        String time = message.getSendTimeFormatter().format(message.getSendTime());
        bubble.addView(text(message.getMessageStatusVisibility() ? time + " 已送出" : time, timeColor, side));
        row.addView(bubble);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, marginTop, 0, marginBottom);
        addView(row, params);
    }

    private View text(String text, int color, int gravity) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(gravity);
        return view;
    }
}
