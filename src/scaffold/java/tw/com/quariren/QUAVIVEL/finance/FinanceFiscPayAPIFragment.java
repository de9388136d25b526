package tw.com.quariren.QUAVIVEL.finance;

// Build scaffold, not part of the program: stands for FinanceFiscPayAPIFragment until its first-commit file src/main/java/tw/com/quariren/QUAVIVEL/finance/FinanceFiscPayAPIFragment.java joins the build;
// whoever brings that class in deletes this file.
public class FinanceFiscPayAPIFragment extends androidx.fragment.app.Fragment {
}
