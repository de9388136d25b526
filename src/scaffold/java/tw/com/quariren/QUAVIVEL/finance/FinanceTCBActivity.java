package tw.com.quariren.QUAVIVEL.finance;

// Build scaffold, not part of the program: stands for FinanceTCBActivity until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/finance/FinanceTCBActivity.java joins the build;
// whoever brings that class in deletes this file.
public class FinanceTCBActivity extends androidx.appcompat.app.AppCompatActivity {
}
