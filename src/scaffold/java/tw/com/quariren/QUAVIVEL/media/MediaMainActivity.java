package tw.com.quariren.QUAVIVEL.media;

// Build scaffold, not part of the program: stands for MediaMainActivity until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/media/MediaMainActivity.java joins the build;
// whoever brings that class in deletes this file.
public class MediaMainActivity extends androidx.appcompat.app.AppCompatActivity {
}
