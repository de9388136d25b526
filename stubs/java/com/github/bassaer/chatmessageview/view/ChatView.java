package com.github.bassaer.chatmessageview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.bassaer.chatmessageview.model.Message;

/**
 * Stand-in for chatmessageview's chat screen (the library is not served here): the message list
 * above an input row with an option button, the text box and a send button. send and receive add
 * a message to the list and show it; the colours and margins apply to the messages shown after
 * they are set. Only the members the app calls.
 */
public class ChatView extends LinearLayout {
    private final MessageView messageView;
    private final ScrollView scrollView;
    private final EditText input;
    private final Button optionButton, sendButton;

    /**
     * This stub builds its views in code and passes attrs only to LinearLayout. The library's
     * ChatView also reads its own styled XML attributes for colours and sizes, so here those
     * values come only from the setters below.
     */
    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        messageView = new MessageView(context);
        scrollView = new ScrollView(context);
        scrollView.addView(messageView);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout inputRow = new LinearLayout(context);
        optionButton = new Button(context);
        optionButton.setText("+");
        input = new EditText(context);
        sendButton = new Button(context);
        sendButton.setText("送出");
        inputRow.addView(optionButton);
        inputRow.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        inputRow.addView(sendButton);
        inputRow.setBackgroundColor(Color.WHITE);
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void send(Message message) {
        show(message);
    }

    public void receive(Message message) {
        show(message);
    }

    private void show(Message message) {
        messageView.add(message);
        scrollView.post(() -> scrollView.fullScroll(FOCUS_DOWN));
    }

    public MessageView getMessageView() {
        return messageView;
    }

    public String getInputText() {
        return input.getText().toString();
    }

    public void setInputText(String text) {
        input.setText(text);
    }

    public void setInputTextHint(String hint) {
        input.setHint(hint);
    }

    public void setOnClickSendButtonListener(OnClickListener listener) {
        sendButton.setOnClickListener(listener);
    }

    public void setOnClickOptionButtonListener(OnClickListener listener) {
        optionButton.setOnClickListener(listener);
    }

    public void setSendButtonColor(int color) {
        sendButton.setBackgroundColor(color);
    }

    public void setRightBubbleColor(int color) {
        messageView.rightBubbleColor = color;
    }

    public void setLeftBubbleColor(int color) {
        messageView.leftBubbleColor = color;
    }

    public void setRightMessageTextColor(int color) {
        messageView.rightTextColor = color;
    }

    public void setLeftMessageTextColor(int color) {
        messageView.leftTextColor = color;
    }

    public void setUsernameTextColor(int color) {
        messageView.usernameColor = color;
    }

    public void setSendTimeTextColor(int color) {
        messageView.timeColor = color;
    }

    public void setDateSeparatorColor(int color) {
        messageView.dateColor = color;
    }

    public void setMessageMarginTop(int margin) {
        messageView.marginTop = margin;
    }

    public void setMessageMarginBottom(int margin) {
        messageView.marginBottom = margin;
    }
}
