/*
 * Receives the surgery wristband scan's result for PatientInfoMainActivity; the constructor keeps
 * nothing and onActivityResult has an empty body, so the result changes nothing here.
 */
package tw.com.quariren.QUAVIVEL;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * The result of the surgery wristband scan (request 11) for PatientInfoMainActivity. The scanner
 * has already bound this phone to the surgery's pushes (MobileWeb/scanhisid) before it returns the
 * scanned codes, so the host has nothing left to do with them.
 */
public class Launcher11Callback implements ActivityResultCallback<ActivityResult> {

    public Launcher11Callback(PatientInfoMainActivity activity) {
    }

    @Override
    public void onActivityResult(ActivityResult result) {
    }
}
