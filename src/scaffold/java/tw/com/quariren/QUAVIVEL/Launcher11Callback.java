package tw.com.quariren.QUAVIVEL;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

// Build scaffold, not part of the program: stands for Launcher11Callback, the scan result of the surgery wristband (job J12,
// issue 9), until the class joins the build; whoever brings that class in deletes this file.
public class Launcher11Callback implements ActivityResultCallback<ActivityResult> {
    public Launcher11Callback(PatientInfoMainActivity activity) {
    }

    @Override
    public void onActivityResult(ActivityResult result) {
    }
}
