/*
 * Holds a pending scroll for a RecyclerView and applies it in runPendingScroll. A jump to
 * targetPosition comes first; otherwise a running smooth scroll is checked and handed to the view.
 */
package unnamed;

import android.util.Log;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

public final class SmoothScrollAction {
    public int dx;
    public int dy;
    public int duration;
    public Interpolator interpolator;
    public int targetPosition;
    public boolean running;
    public int changeCount;

    public final void runPendingScroll(RecyclerView recyclerView) {
        int i = this.targetPosition;
        if (i >= 0) {
            // The target is reset to -1 before the call so a later run does not repeat the jump.
            this.targetPosition = -1;
            recyclerView.S(i);
            this.running = false;
        } else if (!this.running) {
            this.changeCount = 0;
        } else {
            Interpolator interpolator = this.interpolator;
            if (interpolator != null && this.duration < 1) {
                Logs.fail("If you provide an interpolator, you must set a positive duration");
            } else if (this.duration < 1) {
                Logs.fail("Scroll duration must be a positive number");
            } else {
                recyclerView.g3.c(this.dx, this.dy, this.duration, interpolator);
                this.changeCount++;
                // Counts runs that issued a scroll. The count is reset only when a run finds no
                // target and nothing running, so the warning fires from the 11th consecutive
                // update on.
                if (this.changeCount > 10) {
                    Log.e("RecyclerView", "Smooth Scroll action is being updated too frequently. Make sure you are not changing it unless necessary");
                }
                this.running = false;
            }
        }
    }
}
