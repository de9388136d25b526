/*
 * Relays camera events to a ListenerDispatcher: camera movement, camera idle and each state change
 * post the codes 1, 3 and 0 respectively. Separate copy-on-write lists hold idle, focus, change
 * and error listeners, and the tracker starts out active.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CameraStateTracker implements CameraMoveObserver, CameraIdleObserver {

    public final CopyOnWriteArrayList focusListeners;
    public final CopyOnWriteArrayList changeListeners;
    public final CopyOnWriteArrayList errorListeners;
    public int state;
    public final CopyOnWriteArrayList idleListeners;
    public final ListenerDispatcher dispatcher;
    public boolean active;

    public CameraStateTracker() {
        ListenerDispatcher dispatcher = new ListenerDispatcher(1);
        // The dispatcher's back-reference is weak, so the dispatcher does not by itself keep the
        // tracker reachable.
        dispatcher.ownerRef = new WeakReference(this);
        this.dispatcher = dispatcher;
        this.active = true;
        this.idleListeners = new CopyOnWriteArrayList();
        this.focusListeners = new CopyOnWriteArrayList();
        this.changeListeners = new CopyOnWriteArrayList();
        this.errorListeners = new CopyOnWriteArrayList();
    }

    @Override
    public final void onCameraMove() {
        dispatcher.post(1);
    }

    public final void setState(int newState) {
        state = newState;
        dispatcher.post(0);
    }

    @Override
    public final void onCameraIdle() {
        dispatcher.post(3);
    }
}
