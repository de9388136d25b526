/*
 * Exercises ChatMsgMainActivity against the chat service reached under HospitalTestRunner. The
 * send helper types into the ChatView, finds the send button by its label, clicks it, and polls
 * the main looper until the reply is listed. After one exchange the message list must hold the
 * user's text at index 1 and the answer at index 2. The second test runs the same exchange after
 * the screen has been stopped and restarted.
 */
package tw.com.quariren.QUAVIVEL.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.github.bassaer.chatmessageview.model.Message;
import com.github.bassaer.chatmessageview.view.ChatView;

import hospital.server.HospitalTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import tw.com.quariren.QUAVIVEL.R;

/** The patient's message goes to the chat service and its answer is shown. */
@RunWith(HospitalTestRunner.class)
public class ChatMsgMainActivityTest {
    /** Types the text, taps 送出 and waits for the answer; the chat's messages. */
    private static List<Message> send(ChatView chat, String text) throws InterruptedException {
        chat.setInputText(text);
        ArrayList<View> send = new ArrayList<>();
        // The send button is found by its visible label because the test has no id for it; get(0)
        // throws if no view shows that text.
        chat.findViewsWithText(send, "送出", View.FIND_VIEWS_WITH_TEXT);
        send.get(0).performClick();

        List<Message> messages = chat.getMessageView().getMessageList();
        // Polls at most 200 times with 50 ms pauses, about ten seconds, idling the main looper
        // each round so that callbacks posted by the reply can run. It stops once three messages
        // exist and returns the list even if time ran out, leaving the asserts to fail.
        for (int i = 0; i < 200 && messages.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return messages;
    }

    @Test
    public void aMessageIsSentAndTheAnswerIsShown() throws InterruptedException {
        Intent intent = new Intent().putExtra("hospital", "quavivel"); // as the drawer's nav_chatmsg sends it
        ChatMsgMainActivity activity = Robolectric.buildActivity(ChatMsgMainActivity.class, intent).setup().get();
        ChatView chat = activity.findViewById(R.id.chat_view);
        List<Message> messages = send(chat, "最近心律不整");
        assertEquals("最近心律不整", messages.get(1).getText());
        String answer = "建議您掛號：心臟內科 王建國 醫師（專長：高血壓、心律不整）";
        assertEquals(answer, messages.get(2).getText());
        ArrayList<View> shown = new ArrayList<>();
        // Searching the view tree by text checks that the answer was actually drawn exactly once,
        // not only added to the model list.
        chat.findViewsWithText(shown, answer, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        // The input box is expected to be empty once the message has been sent.
        assertEquals("", chat.getInputText());
    }

    @Test
    public void aMessageSentAfterTheScreenWasLeftAndReopenedIsAnswered() throws InterruptedException {
        Intent intent = new Intent().putExtra("hospital", "quavivel");
        // The same instance goes through the pause, stop, restart, start and resume callbacks
        // before the message is sent.
        ChatMsgMainActivity activity = Robolectric.buildActivity(ChatMsgMainActivity.class, intent).setup()
                .pause().stop().restart().start().resume().get();
        ChatView chat = activity.findViewById(R.id.chat_view);
        List<Message> messages = send(chat, "最近心律不整");
        assertEquals("建議您掛號：心臟內科 王建國 醫師（專長：高血壓、心律不整）", messages.get(2).getText());
    }
}
