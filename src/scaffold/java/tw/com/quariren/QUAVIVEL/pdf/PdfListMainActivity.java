package tw.com.quariren.QUAVIVEL.pdf;

// Build scaffold, not part of the program: stands for PdfListMainActivity until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/pdf/PdfListMainActivity.java joins the build;
// whoever brings that class in deletes this file.
public class PdfListMainActivity extends androidx.appcompat.app.AppCompatActivity {
}
