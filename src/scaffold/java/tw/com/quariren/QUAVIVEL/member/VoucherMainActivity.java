package tw.com.quariren.QUAVIVEL.member;

// Build scaffold, not part of the program: stands for VoucherMainActivity until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/member/VoucherMainActivity.java joins the build;
// whoever brings that class in deletes this file.
public class VoucherMainActivity extends androidx.appcompat.app.AppCompatActivity {
}
