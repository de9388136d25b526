package tw.com.quariren.QUAVIVEL;

// Build scaffold, not part of the program: stands for QueryRegResultScrollActivity until its first-commit file
// src/main/java/tw/com/quariren/QUAVIVEL/QueryRegResultScrollActivity.java joins the build; whoever brings that class in deletes this file.
public class QueryRegResultScrollActivity extends androidx.appcompat.app.AppCompatActivity {
}
