package tw.com.quariren.QUAVIVEL.member;

// Build scaffold, not part of the program: stands for ExamEmplyReportMainActivity until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/member/ExamEmplyReportMainActivity.java joins the build;
// whoever brings that class in deletes this file.
public class ExamEmplyReportMainActivity extends androidx.appcompat.app.AppCompatActivity {
}
