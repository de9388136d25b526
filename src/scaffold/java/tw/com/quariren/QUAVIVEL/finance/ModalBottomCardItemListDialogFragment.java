package tw.com.quariren.QUAVIVEL.finance;

// Build scaffold, not part of the program: stands for ModalBottomCardItemListDialogFragment until its first-commit file
// src/main/java/tw/com/quariren/QUAVIVEL/finance/ModalBottomCardItemListDialogFragment.java joins the build;
// whoever brings that class in deletes this file.
public class ModalBottomCardItemListDialogFragment extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
}
