package tw.com.quariren.QUAVIVEL.finance;

// Build scaffold, not part of the program: stands for FinanceHppPayAPIFragment until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/finance/FinanceHppPayAPIFragment.java joins the build;
// whoever brings that class in deletes this file.
public class FinanceHppPayAPIFragment extends androidx.fragment.app.Fragment {
}
