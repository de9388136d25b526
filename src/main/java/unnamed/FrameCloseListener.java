/*
 * Holds one ImageProxy and closes it once the analysis Task ends; CameraX sends no further frames
 * until the current one is closed, so every way out of the task must reach close.
 */
package unnamed;

import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

// closes the analysed camera frame when the detection task fails or completes
public class FrameCloseListener<T> implements OnFailureListener, OnCompleteListener<T> {

    private final ImageProxy image;

    public FrameCloseListener(ImageProxy image) {
        this.image = image;
    }

    @Override
    public void onFailure(Exception e) {
        image.close();
    }

    @Override
    public void onComplete(Task<T> task) {
        image.close();
    }
}
