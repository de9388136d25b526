package tw.com.quariren.QUAVIVEL.om;

// Build scaffold, not part of the program: stands for BilParcelable until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/om/BilParcelable.java joins the build;
// whoever brings that class in deletes this file.
public abstract class BilParcelable implements android.os.Parcelable {
}
