package tw.com.quariren.QUAVIVEL;

// Build scaffold, not part of the program: stands for RegPharmaMainActivity until the class joins the build;
// whoever brings that class in deletes this file.
public class RegPharmaMainActivity extends androidx.appcompat.app.AppCompatActivity {
}
