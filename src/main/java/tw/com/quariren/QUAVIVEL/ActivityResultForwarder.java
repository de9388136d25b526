package tw.com.quariren.QUAVIVEL;

import unnamed.OnResultListener;
import unnamed.TaskResult;
import unnamed.UpdateListener;

/**
 * Forwards each result, together with the stored listener, to {@link MainActivity$37}.
 */
public final class ActivityResultForwarder implements OnResultListener {

  public final MainActivity$37 activity;
  public final UpdateListener listener;

  public ActivityResultForwarder(MainActivity$37 activity, UpdateListener listener) {
    this.activity = activity;
    this.listener = listener;
  }

  @Override
  public final void onResult(TaskResult result) {
     // Passes the stored activity and listener along with each result, so the callback itself
     // keeps no state of its own.
     MainActivity$37.dispatchInstallState(activity, listener , result);
  }
}
