package tw.com.quariren.QUAVIVEL;

// Build scaffold, not part of the program: stands for ExpertKeywordResultActivity until its first-commit file
// src/main/java/tw/com/quariren/QUAVIVEL/ExpertKeywordResultActivity.java joins the build; whoever brings that class in deletes this file.
public class ExpertKeywordResultActivity extends androidx.appcompat.app.AppCompatActivity {
}
