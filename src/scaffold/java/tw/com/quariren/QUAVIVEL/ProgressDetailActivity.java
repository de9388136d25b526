package tw.com.quariren.QUAVIVEL;

// Build scaffold, not part of the program: stands for ProgressDetailActivity until its first-commit file joins the build;
// whoever brings that class in deletes this file.
public class ProgressDetailActivity extends androidx.appcompat.app.AppCompatActivity {
}
