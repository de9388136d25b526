package tw.com.quariren.QUAVIVEL;

// Build scaffold, not part of the program: stands for DrugMainActivity (issue 20) until the class joins the build;
// whoever brings that class in deletes this file.
public class DrugMainActivity extends androidx.appcompat.app.AppCompatActivity {
}
