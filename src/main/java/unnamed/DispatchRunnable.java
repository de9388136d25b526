/*
 * Wraps small deferred actions in one Runnable that holds a type code and a target object; run()
 * switches on the code, casts the target to the class that branch expects and does one thing to
 * it. The actions include delivering a queued player message, loading an emoji font and its
 * metadata, saving a queue to shared preferences, resetting bandwidth estimates after a network
 * change, releasing a video surface and counting down a latch. The snapshotter constructor sets
 * 10, the message constructor 1 and the collector constructor 0, while the general constructor
 * takes any code. Codes without their own case fall to the default branch, which treats the target
 * as a CompletionTask.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.os.Trace;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;

import androidx.media3.ui.PlayerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.maplibre.android.maps.MapView;
import org.maplibre.android.snapshotter.MapSnapshotter;
import org.webrtc.VideoFrame;

import tw.com.quariren.QUAVIVEL.ScanBarCodeMainActivity;
import tw.com.quariren.QUAVIVEL.pdf.PdfItemFirstFragment;

public final class DispatchRunnable implements Runnable {
    /**
     * Picks the branch in run(). The target's runtime class must match that branch's cast, or
     * run() throws ClassCastException.
     */
    public final int type;
    public final Object target;

    public DispatchRunnable(MapSnapshotter snapshotter, String tag) {
        this.type = 10;
        this.target = snapshotter;
    }

    /**
     * Only the message is kept as the target; code 1 delivers it when run.
     */
    public DispatchRunnable(PlayerEventCollector composer, QueuedPlayerMessage message) {
        this.type = 1;
        this.target = message;
    }

    public DispatchRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Code is 0 whatever kind is passed, so run() always sends the collector's fixed event.
     */
    public DispatchRunnable(PlayerEventCollector collector, int kind) {
        this.type = 0;
        this.target = collector;
    }

    /**
     * Fetches the font for the FontMetadataLoader target, builds a typeface from it, reads emoji
     * metadata from the font file and hands the result to the loader's listener. A missing
     * listener at the start skips all work. Any failure, including a nonzero fetch code, reaches
     * the catch block and is reported through onFailed. cleanup() runs on both paths.
     */
    private final void loadEmojiFont() {
        FontMetadataLoader callback = (FontMetadataLoader) target;
        boolean isClosed;
        synchronized(callback.lock) {
            isClosed = callback.loaderCallback == null;
        }
        // Read under the loader's lock so the check sees the listener as last set by any thread.
        if (isClosed) {
            return;
        }

        try {
            FontResult fetchResult = callback.fetchFont();
            int resultCode = fetchResult.resultCode;
            if (resultCode == 2) {
                synchronized (callback.lock) {
                }
            }
            // Any nonzero code, including 2, aborts the load here and is reported to the listener
            // through the catch below.
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }

            EmojiMetadata metadataRepo;
            try {
                // Load typeface
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                FontFetcher typefaceFactory = callback.fontFetcher;
                Context context = callback.context;
                typefaceFactory.getClass();
                // createTypeface takes an array, so the single fetched result is wrapped in a
                // one-element array.
                FontResult[] fonts = new FontResult[]{fetchResult};
                Typeface typeface;
                Trace.beginSection(TraceUtil.sectionName("TypefaceCompat.createFromFontInfo"));
                try {
                    typeface = TypefaceCreator.impl.createTypeface(context, fonts, 0);
                } finally {
                    Trace.endSection();
                }

                // Read metadata file
                MappedByteBuffer buffer = BufferMapper.mapReadOnly(callback.context, fetchResult.uri);
                // Both the mapped file and the typeface are needed to build the metadata; if
                // either is missing the load fails and the listener gets onFailed.
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    metadataRepo = new EmojiMetadata(typeface, MetadataReader.read(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                // Ends the outer buildTypeface section, so the nested trace sections close in
                // reverse order of opening even when a step throws.
                Trace.endSection();
            }

            // Notify loaded
            synchronized (callback.lock) {
                // The listener is read again under the lock; if it became null during loading, the
                // finished metadata is dropped.
                LoaderCallback listener = callback.loaderCallback;
                if (listener != null) {
                    listener.onLoaded(metadataRepo);
                }
            }
            callback.cleanup();

        } catch (Throwable t) {
            synchronized (callback.lock) {
                LoaderCallback listener = callback.loaderCallback;
                if (listener != null) {
                    listener.onFailed(t);
                }
            }
            callback.cleanup();
        }
    }

    private final void finish() {}

    /**
     * Writes the whole queue as one string under the stored key, appending the separator after
     * each entry. For example, entries "a" and "b" with separator "," are saved as "a,b,". The
     * queue's monitor is held while iterating and committing, and commit() writes synchronously.
     */
    private final void saveStringSet() {
        PersistedQueue prefs = (PersistedQueue) target;
        ArrayDeque queue = (ArrayDeque) prefs.queue;
        synchronized (queue) {
            SharedPreferences.Editor editor = ((SharedPreferences) prefs.preferences).edit();
            String key = (String) prefs.key;
            // Entries are stored as one string, each followed by the separator
            StringBuilder builder = new StringBuilder();
            for (String entry : (ArrayDeque<String>) prefs.queue) {
                builder.append(entry);
                builder.append((String) prefs.separator);
            }
            editor.putString(key, builder.toString()).commit();
        }
    }

    /**
     * Branches on type; each case casts the target to its own class, and codes without a case go
     * to default.
     */
    @Override
    public final void run() {
        switch (type) {
            case 0: {
                PlayerEventCollector composerHelper = (PlayerEventCollector) target;
                EventDispatcher dispatcher = composerHelper.eventDispatcher;
                // Uses the dispatcher's current event time, so the event is stamped when this
                // runnable runs rather than when it was created.
                dispatcher.sendEvent(dispatcher.currentEventTime(), 1034, new EventAction(26));
                break;
            }
            case 1: {
                // Calls the message target's handleMessage with the message's type and payload.
                // markProcessed(true) sits in finally so the message is marked even when handling
                // throws. A PlayerError is logged, then passed to ErrorLogger.propagate.
                QueuedPlayerMessage deliver = (QueuedPlayerMessage) target;
                try {
                    synchronized (deliver) {
                    }
                    try {
                        deliver.target.handleMessage(deliver.type, deliver.payload);
                    } finally {
                        deliver.markProcessed(true);
                    }
                } catch (PlayerError e) {
                    PlayerLog.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    ErrorLogger.propagate(e);
                }
                break;
            }
            case 2: {
                loadEmojiFont();
                break;
            }
            case 3: {
                androidx.fragment.app.z fragment = (androidx.fragment.app.z) target;
                java.util.ArrayList<PendingCallback> callbacks = fragment.n;
                int len = callbacks.size();
                for (int i = 0; i < len; ++i) {
                    PendingCallback cb = callbacks.get(i);
                    cb.getClass();
                }
                break;
            }
            case 4: {
                Registry registry = (Registry) target;
                registry.update();
                break;
            }
            case 5: {
                DeferredAction handler = (DeferredAction) target;
                handler.perform();
                break;
            }
            case 6: {
                PendingRequestHolder serviceBroker = (PendingRequestHolder) target;
                // The scheduled task is cleared, and a pending request is taken and nulled before
                // submit, all under one lock. A stored request is therefore submitted once, and a
                // request added later waits for the next run.
                synchronized (serviceBroker.lock) {
                    serviceBroker.scheduledTask = null;
                    PendingRequest reconnectInfo = serviceBroker.pendingRequest;
                    if (reconnectInfo != null) {
                        serviceBroker.pendingRequest = null;
                        serviceBroker.submit(reconnectInfo);
                    }
                }
                break;
            }
            case 7: {
                VideoFrame.I420Buffer buf = (VideoFrame.I420Buffer) target;
                buf.release();
                break;
            }
            case 8: {
                ConnectionCleanup cleanup = (ConnectionCleanup) target;
                Connection request = (Connection) cleanup.connection;
                // Nothing happens without a connection. Otherwise it disconnects, then releases
                // the wrappers for the given key set, or for every registered key when that set is
                // null; keys missing from the map are skipped.
                if (request != null) {
                    cleanup.disconnect();
                    ClientManager manager = (ClientManager) cleanup.manager;
                    manager.getClass();
                    Object objectsToClear = cleanup.keys;
                    HashSet objectsSet = (HashSet) objectsToClear;
                    synchronized (manager.lock) {
                        Set toInvalidate = (objectsSet == null) ? manager.clients.keySet() : objectsSet;
                        Iterator iterator = toInvalidate.iterator();
                        while (iterator.hasNext()) {
                            ClientKey key = (ClientKey) iterator.next();
                            if (manager.clients.containsKey(key)) {
                                ClientWrapper wrapper = (ClientWrapper) manager.clients.get(key);
                                manager.release(wrapper);
                            }
                        }
                    }
                }
                break;
            }
            case 9: {
                CancellableTask future = (CancellableTask) target;
                if (future != null) {
                    // A null target is skipped; otherwise cancel is called with null.
                    future.cancel(null);
                }
                break;
            }
            case 11: {
                MapView mapView = (MapView) target;
                mapView.post(new org.maplibre.android.maps.h(mapView));
                break;
            }
            case 12: {
                MaterialButton button = (MaterialButton) target;
                MaterialButton.a(button);
                break;
            }
            case 13: {
                MediaRouterHost host = (MediaRouterHost) target;
                host.index = -1;
                break;
            }
            case 14: {
                WorkerGroup something = (WorkerGroup) target;
                something.stop(true);
                break;
            }
            case 15: {
                // The listener is held weakly; if it is gone, the network change is ignored.
                NetworkTypeReceiver weakRef = (NetworkTypeReceiver) target;
                NetworkListener deviceCallback = (NetworkListener) weakRef.listenerRef.get();
                if (deviceCallback != null) {
                    int connType = weakRef.networkTypeSource.currentNetworkType();
                    BandwidthEstimator ctrl = deviceCallback.estimator;
                    synchronized (ctrl) {
                        int existingType = ctrl.networkType;
                        // Skips when a type is already stored and resetting on change is off, or
                        // when the type is unchanged and the country is known. For example, stored
                        // type 0 with new type 3 passes; stored type 3 with reset off stops here.
                        // A break inside the synchronized block leaves the case and releases the
                        // lock.
                        if ((existingType != 0 && !ctrl.resetOnNetworkTypeChange) || (existingType == connType && ctrl.countryCode != null)) {
                            break;
                        }
                        ctrl.networkType = connType;
                        // The new type is stored first, so these three types update the
                        // estimator's network type without resetting the estimate.
                        if (connType == 1 || connType == 0 || connType == 8) {
                            break;
                        }
                        // The country is computed once: the upper-cased network country code from
                        // TelephonyManager when present and non-empty, otherwise the default
                        // locale's country.
                        if (ctrl.countryCode == null) {
                            String country = null;
                            Context ctx = ctrl.context;
                            if (ctx != null) {
                                TelephonyManager tm = (TelephonyManager) ctx.getSystemService("phone");
                                if (tm != null) {
                                    String iso = tm.getNetworkCountryIso();
                                    if (!TextUtils.isEmpty(iso)) {
                                        country = LoaderCallback.upperCase(iso);
                                    }
                                }
                            }
                            if (country == null) {
                                Locale loc = Locale.getDefault();
                                country = LoaderCallback.upperCase(loc.getCountry());
                            }
                            ctrl.countryCode = country;
                        }
                        ctrl.bitrateEstimate = ctrl.initialBitrateEstimate(connType);
                        ctrl.clock.getClass();
                        long now = SystemClock.elapsedRealtime();
                        int elapsed = 0;
                        // With no active streams the elapsed time is reported as 0. Otherwise it
                        // is the time since the sample began, cast to int.
                        if (ctrl.streamCount > 0) {
                            elapsed = (int) (now - ctrl.sampleStartTimeMs);
                        }
                        // Reports the bytes gathered so far against the new estimate, then
                        // restarts the sample window and clears the totals and the percentile
                        // window. Later estimates therefore start only from traffic on the new
                        // network.
                        ctrl.notifyBandwidthSample(ctrl.sampleBytesTransferred, elapsed, ctrl.bitrateEstimate);
                        ctrl.sampleStartTimeMs = now;
                        ctrl.sampleBytesTransferred = 0;
                        ctrl.totalBytesTransferred = 0;
                        ctrl.totalElapsedTimeMs = 0;
                        PercentileWindow slidingPercentile = ctrl.slidingPercentile;
                        ((java.util.ArrayList)slidingPercentile.samples).clear();
                        slidingPercentile.currentSortOrder = -1;
                        slidingPercentile.nextSampleIndex = 0;
                        slidingPercentile.totalWeight = 0;
                    }
                }
                break;
            }
            case 16: {
                PdfItemFirstFragment fragment = (PdfItemFirstFragment) target;
                PdfItemFirstFragment.runViewCreatedTask(fragment);
                break;
            }
            case 17: {
                PlaybackController playback = (PlaybackController) target;
                // Lowers the retry count by one each time this runs; no bound is checked here.
                playback.retryCount--;
                break;
            }
            case 18: {
                PendingUpdate value = (PendingUpdate) target;
                value.apply();
                break;
            }
            case 19: {
                PlayerView view = (PlayerView) target;
                view.invalidate();
                break;
            }
            case 20: {
                RefreshController swipeRefresher = (RefreshController) target;
                swipeRefresher.refresh();
                break;
            }
            case 21: {
                AppLifecycleTracker lifecycleGuard = (AppLifecycleTracker) target;
                LifecycleDispatcher registry2 = lifecycleGuard.lifecycle;
                // ON_PAUSE is sent only when nothing is resumed. ON_STOP also needs
                // pauseDispatched, so via this path stop never comes before pause. For example,
                // resumed 0 and started 0 sends both events; resumed 1, started 0 and no earlier
                // pause sends neither.
                if (lifecycleGuard.resumedCount == 0) {
                    lifecycleGuard.pauseDispatched = true;
                    registry2.handleEvent(LifecycleEvent.ON_PAUSE);
                }
                if (lifecycleGuard.startedCount == 0 && lifecycleGuard.pauseDispatched) {
                    registry2.handleEvent(LifecycleEvent.ON_STOP);
                    lifecycleGuard.stopDispatched = true;
                }
                break;
            }
            case 22:
                InfoView infoView= (InfoView) target;
                infoView.update();
                break;
            case 23: {
                ScanBarCodeMainActivity mainActivity = (ScanBarCodeMainActivity) target;
                ScanBarCodeMainActivity.callBindCamera(mainActivity);
                break;
            }
            case 24: {
                saveStringSet();
                break;
            }
            case 25: {
                Splitter splitter = (Splitter) target;
                // The flag is cleared first so scheduleUpdate can queue another run while the drag
                // helper keeps settling, carrying the same pending value.
                splitter.scheduled = false;
                SideSheetBehavior behavior = (SideSheetBehavior) splitter.target;
                DragHelper ddHelper = behavior.p;
                if (ddHelper != null && ddHelper.continueSettling()) {
                    splitter.scheduleUpdate(splitter.pendingValue);
                } else if (behavior.n == 2) {
                    behavior.x(splitter.pendingValue);
                }
                break;
            }
            case 26: {
                VideoSurfaceView audioSink = (VideoSurfaceView) target;
                Surface surface = audioSink.surface;
                // Every listener's owner drops the surface before it is released, so none keeps
                // using a released surface. This detaching happens only when a surface exists.
                if (surface != null) {
                    java.util.concurrent.CopyOnWriteArrayList<AudioCallback> listeners = (java.util.concurrent.CopyOnWriteArrayList<AudioCallback>) audioSink.listeners;
                    for (AudioCallback l : listeners) {
                        l.owner.setVideoSurface(null);
                    }
                }
                SurfaceTexture texture = audioSink.surfaceTexture;
                if (texture != null) {
                    texture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                // Nulling both fields makes a repeated run skip all the releases.
                audioSink.surfaceTexture = null;
                audioSink.surface = null;
                break;
            }
            case 27: {
                CountDownLatch latch = (CountDownLatch) target;
                // Lets any thread waiting on the latch continue once the count reaches zero.
                latch.countDown();
                break;
            }
            case 28: {
                WorkerGroup monitor = (WorkerGroup) target;
                WorkerMap something = (WorkerMap) monitor.workers;
                // Cancels every worker in the map; a null map is skipped.
                if (something != null) {
                    java.util.Collection<Worker> entries = (java.util.Collection<Worker>) something.values();
                    for (Worker v : entries) {
                        v.cancel();
                    }
                }
                break;
            }
            // Code 10, set by the snapshotter constructor, has no action. Without this case it
            // would fall to default and fail casting the snapshotter to CompletionTask.
            case 10:
                break;
            default:
                ((CompletionTask) target).complete();
                break;
        }
    }
}
