package tw.com.quariren.QUAVIVEL.member;

// Build scaffold, not part of the program: stands for MemMainActivity until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/member/MemMainActivity.java joins the build;
// whoever brings that class in deletes this file.
public class MemMainActivity extends androidx.appcompat.app.AppCompatActivity {
}
