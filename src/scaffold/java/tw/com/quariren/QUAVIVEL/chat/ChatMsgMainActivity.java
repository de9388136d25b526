package tw.com.quariren.QUAVIVEL.chat;

// Build scaffold, not part of the program: stands for ChatMsgMainActivity until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/chat/ChatMsgMainActivity.java joins the build;
// whoever brings that class in deletes this file.
public class ChatMsgMainActivity extends androidx.appcompat.app.AppCompatActivity {
}
