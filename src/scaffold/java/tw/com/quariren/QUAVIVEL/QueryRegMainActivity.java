package tw.com.quariren.QUAVIVEL;

// Build scaffold, not part of the program: stands for QueryRegMainActivity until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/QueryRegMainActivity.java joins the build;
// whoever brings that class in deletes this file.
public class QueryRegMainActivity extends androidx.appcompat.app.AppCompatActivity {
}
