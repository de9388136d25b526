package tw.com.quariren.QUAVIVEL.finance;

// Build scaffold, not part of the program: stands for FinanceTCBPayAPIFragment until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/finance/FinanceTCBPayAPIFragment.java joins the build;
// whoever brings that class in deletes this file.
public class FinanceTCBPayAPIFragment extends androidx.fragment.app.Fragment {
}
