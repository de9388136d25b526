package tw.com.quariren.QUAVIVEL;

// Build scaffold, not part of the program: stands for ScanBarCodeMainActivity until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/ScanBarCodeMainActivity.java joins the build;
// whoever brings that class in deletes this file.
public class ScanBarCodeMainActivity extends androidx.appcompat.app.AppCompatActivity {
}
