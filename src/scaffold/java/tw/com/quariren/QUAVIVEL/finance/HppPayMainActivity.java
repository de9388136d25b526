package tw.com.quariren.QUAVIVEL.finance;

// Build scaffold, not part of the program: stands for HppPayMainActivity until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/finance/HppPayMainActivity.java joins the build;
// whoever brings that class in deletes this file.
public class HppPayMainActivity extends androidx.appcompat.app.AppCompatActivity {
}
