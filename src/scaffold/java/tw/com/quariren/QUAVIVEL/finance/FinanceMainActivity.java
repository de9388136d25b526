package tw.com.quariren.QUAVIVEL.finance;

// Build scaffold, not part of the program: stands for FinanceMainActivity until the class joins the build;
// whoever brings that class in deletes this file.
public class FinanceMainActivity extends androidx.appcompat.app.AppCompatActivity {
}
