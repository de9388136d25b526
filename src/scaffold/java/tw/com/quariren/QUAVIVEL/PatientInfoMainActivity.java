package tw.com.quariren.QUAVIVEL;

// Build scaffold, not part of the program: stands for PatientInfoMainActivity until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/PatientInfoMainActivity.java joins the build;
// whoever brings that class in deletes this file.
public class PatientInfoMainActivity extends androidx.appcompat.app.AppCompatActivity {
}
