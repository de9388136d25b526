package tw.com.quariren.QUAVIVEL.member;

// Build scaffold, not part of the program: stands for ExamReportMainActivity until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/member/ExamReportMainActivity.java joins the build;
// whoever brings that class in deletes this file.
public class ExamReportMainActivity extends androidx.appcompat.app.AppCompatActivity {
}
