package tw.com.quariren.QUAVIVEL.finance;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

// Build scaffold, not part of the program: stands for RemoteApi (issue #13 writes it) so that
// FinanceHppPayAPIFragment compiles; whoever writes the class deletes this file.
public class RemoteApi {
    public static final int DIALOG_TYPE_PAY_LIMIT = 1;
    public static final int DIALOG_TYPE_OTHER = 2;

    public static RemoteApi getInstance() {
        return new RemoteApi();
    }

    public void showResultConfirmDialog(Fragment fragment, Bundle bundle) {
    }
}
