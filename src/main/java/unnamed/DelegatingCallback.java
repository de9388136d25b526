/*
 * Adapts one target object to many single-method callback interfaces, so one class can act as a
 * frame analyzer, SQL step, sample or SEI consumer, remote call, activity-result handler and more.
 * Each method casts target to the type it needs, so a target of the wrong type fails with
 * ClassCastException when that method runs. Only accept, consume and onActivityResult read kind to
 * pick a behaviour; every other method ignores it. Callers must pair kind and target so that the
 * chosen branch finds the type it casts to.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.credentials.playservices.HiddenActivity;
import androidx.work.multiprocess.RemoteListenableDelegatingWorker;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;

import tw.com.quariren.QUAVIVEL.NIHReferralActivity;
import tw.com.quariren.QUAVIVEL.NIHReferralGmapFragment;
import tw.com.quariren.QUAVIVEL.QueryMainSearchActivity;
import tw.com.quariren.QUAVIVEL.QueryRegResultMainActivity;
import tw.com.quariren.QUAVIVEL.QueryRegResultScrollActivity;
import tw.com.quariren.QUAVIVEL.ScanBarCodeMainActivity;
import tw.com.quariren.QUAVIVEL.member.VitoMainActivity;
import tw.com.quariren.QUAVIVEL.pdf.PdfItemFirstFragment;
import tw.com.quariren.QUAVIVEL.pdf.PdfItemMainActivity;

public final class DelegatingCallback implements OnSuccessListener, FrameAnalyzer, AsyncTransform, VoidFunction, ImageCloseListener, ResultCallback, RemoteOperation, SeiConsumer, SplitStrategy, GuardedSection, SampleConsumer, ValueConsumer, VideoSink {
    // Selects which of the delegating behaviours below this instance performs.
    public final int kind;
    /**
     * The object every method delegates to. Its required type depends on the method called and, in
     * the switches, on kind.
     */
    public final Object target;

    /**
     * Fixes kind at 17. The marker only selects this overload and is not stored.
     */
    public DelegatingCallback(CallbackSource target, SignatureMarker marker) {
        this.kind = 17;
        this.target = target;
    }

    public DelegatingCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void analyze(AnalyzedImage proxy) {
        FrameAnalyzer analyzer = ((FrameAnalyzer) this.target);
        analyzer.analyze(proxy);
    }

    @Override
    public final Object applyVoid(Object obj) {
        // Because of the cast to Void, the delegate's result must be null or a Void; anything else
        // throws ClassCastException.
        return (Void) ((VoidResultFunction) target).invoke(obj);
    }

    @Override
    public final Object execute() {
        // Runs in one transaction: it clears every row of log_event_dropped, then stamps
        // global_log_event_state with the current clock time. If either statement throws,
        // setTransactionSuccessful is skipped and endTransaction in the finally rolls both back.
        EventStore target = (EventStore) ((EventStoreOwner) this.target).store;
        SQLiteDatabase writableDatabase = target.getDatabase();
        writableDatabase.beginTransaction();
        try {
            SQLiteStatement compileStatement = writableDatabase.compileStatement("DELETE FROM log_event_dropped");
            compileStatement.execute();
            // The time from target.clock is concatenated straight into the SQL text, so each call
            // compiles a new statement.
            SQLiteStatement compileStatement2 = writableDatabase.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + target.clock.getTime());
            compileStatement2.execute();
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
        return null;
    }

    @Override
    public final Iterator split(Splitter proxy, CharSequence charSequence) {
        CharSelector target = (CharSelector) this.target;
        // Each call builds a fresh iterator over charSequence from the given splitter and the
        // stored CharSelector.
        return new SelectorSplitIterator(proxy, charSequence, target, 0);
    }

    @Override
    public final void accept(Object obj) {
        // Kind 23 buffers encoded samples on a DeferredSampleWriter; every other kind passes the
        // sample unchanged to a SampleSink.
        switch (kind) {
            case 23:
                DeferredSampleWriter owner = (DeferredSampleWriter) target;
                TimedSample streamFormats = (TimedSample) obj;
                long sampleKey = streamFormats.key;
                SampleFormat initializationData = streamFormats.format;
                byte[] encoded = SampleCodec.encode(streamFormats.data, initializationData);
                EncodedSample deferredInitialization = new EncodedSample(sampleKey, encoded);
                // Every encoded sample is queued in pending, whether or not it is also written
                // now.
                owner.pending.add(deferredInitialization);
                long threshold = owner.thresholdUs;
                // -9223372036854775807L marks an unset threshold
                if (threshold == -9223372036854775807L || streamFormats.timeUs >= threshold) {
                    owner.write(deferredInitialization);
                    return;
                }
                return;
            default:
                ((SampleSink) target).onSample((TimedSample) obj);
                return;
        }
    }

    @Override
    public final void onFrame(VideoFrame videoFrame) {
        VideoSource.c((VideoSource) target, videoFrame);
    }

    @Override
    public final void onImageClosed(ClosableImage image) {
        ImageReaderGuard target = (ImageReaderGuard) this.target;
        // closedCount is raised under target.lock before handleImageClosed runs, so the handler
        // already sees the new count. The handler itself runs outside the lock.
        synchronized (target.lock) {
            target.closedCount++;
        }
        target.handleImageClosed(image);
    }

    @Override
    public final void onSuccess(Object obj) {
        int ignored = HiddenActivity.c;
        ((SuccessFunction) target).invoke(obj);
    }

    @Override
    public final void consume(long presentationTimeUs, ParsableBytes proxy) {
        // Kind 21 parses the payload with readCaptions and any other kind with readCcData. Both
        // write into the target reader's outputs at the given presentation time.
        switch (kind) {
            case 21:
                SeiReader reader = (SeiReader) target;
                CaptionUtil.readCaptions(presentationTimeUs, proxy, reader.outputs);
                return;
            default:
                SeiReader target = (SeiReader) this.target;
                CaptionUtil.readCcData(presentationTimeUs, proxy, target.outputs);
                return;
        }
    }

    @Override
    public final void perform(IInterface iInterface, RemoteResultCallback callback) throws RemoteException {
        RemoteListenableDelegatingWorker target = (RemoteListenableDelegatingWorker) this.target;
        Object stopReason = Objects.requireNonNull(target.b.a.toString());
        // The request pairs that string with the worker's stop reason and is marshalled to bytes
        // before the parcel is filled.
        InterruptRequest proxy = new InterruptRequest((String) stopReason, target.getStopReason());
        byte[] payload = ParcelUtil.marshall(proxy);
        WorkerServiceProxy service = (WorkerServiceProxy) ((WorkerService) iInterface);
        Parcel obtain = Parcel.obtain();
        try {
            // The parcel carries the interface token, then the payload bytes, then the callback
            // binder. This order must match what the receiving service reads.
            obtain.writeInterfaceToken(WorkerService.DESCRIPTOR);
            obtain.writeByteArray(payload);
            obtain.writeStrongInterface(callback);
            // flag 1: one-way call
            service.remote.transact(2, obtain, null, 1);
        } finally {
            // The parcel is recycled even if transact throws RemoteException.
            obtain.recycle();
        }
        target.c.b();
    }

    @Override
    public final ListenableFuture apply(Object obj) {
        return (ListenableFuture) ((FutureFunction) target).invoke(obj);
    }

    @Override
    public final void onActivityResult(Object obj) {
        // kind picks which screen handles the permission result map. Any kind not listed here
        // falls through to VitoMainActivity.
        switch (kind) {
            case 8:
                NIHReferralActivity.handlePermissionMap((NIHReferralActivity) target, (Map) obj);
                return;
            case 9:
                NIHReferralGmapFragment.handlePermissionMap((NIHReferralGmapFragment) this.target, (Map) obj);
                return;
            case 11:
                PdfItemFirstFragment.forEachPermissionEntry((PdfItemFirstFragment) target, (Map) obj);
                return;
            case 12:
                PdfItemMainActivity.handlePermissionMap((PdfItemMainActivity) target, (Map) obj);
                return;
            case 14:
                QueryMainSearchActivity.handlePermissionMap((QueryMainSearchActivity) target, (Map) obj);
                return;
            case 15:
                QueryRegResultMainActivity.handlePermissionMap((QueryRegResultMainActivity) target, (Map) obj);
                return;
            case 16:
                QueryRegResultScrollActivity.handlePermissionResults((QueryRegResultScrollActivity) target, (Map) obj);
                return;
            case 20:
                ScanBarCodeMainActivity.handlePermissionMap((ScanBarCodeMainActivity) target, (Map) obj);
                return;
            default:
                VitoMainActivity.onPermissionsResult((VitoMainActivity) target, (Map) obj);
                return;
        }
    }
}
