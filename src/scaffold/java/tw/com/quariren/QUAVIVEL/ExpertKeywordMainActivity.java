package tw.com.quariren.QUAVIVEL;

// Build scaffold, not part of the program: stands for ExpertKeywordMainActivity until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/ExpertKeywordMainActivity.java joins the build;
// whoever brings that class in deletes this file.
public class ExpertKeywordMainActivity extends androidx.appcompat.app.AppCompatActivity {
}
