package tw.com.quariren.QUAVIVEL;

// Build scaffold, not part of the program: stands for NotifyMsgMainActivity until the class joins the build;
// whoever brings that class in deletes this file.
public class NotifyMsgMainActivity extends androidx.appcompat.app.AppCompatActivity {
}
