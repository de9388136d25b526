/*
 * Bridges Play Core install-state callbacks into MainActivity.ForceUpdateListener. Both
 * collaborators are fixed at construction, so one instance serves a single manager and handler
 * pair.
 */
package tw.com.quariren.QUAVIVEL;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

/**
 * Forwards each result, together with the stored listener, to {@link MainActivity.ForceUpdateListener}.
 */
public final class ActivityResultForwarder implements InstallStateUpdatedListener {

  public final MainActivity.ForceUpdateListener activity;
  public final AppUpdateManager listener;

  public ActivityResultForwarder(MainActivity.ForceUpdateListener activity, AppUpdateManager listener) {
    this.activity = activity;
    this.listener = listener;
  }

  @Override
  public final void onStateUpdate(InstallState result) {
     // No state is kept between updates, so every callback is relayed independently and in the
     // order Play Core delivers it.
     activity.handleInstallState(listener, result);
  }
}
