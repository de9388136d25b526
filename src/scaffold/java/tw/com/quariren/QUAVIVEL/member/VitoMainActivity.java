package tw.com.quariren.QUAVIVEL.member;

// Build scaffold, not part of the program: stands for VitoMainActivity until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/member/VitoMainActivity.java joins the build;
// whoever brings that class in deletes this file.
public class VitoMainActivity extends androidx.appcompat.app.AppCompatActivity {
}
