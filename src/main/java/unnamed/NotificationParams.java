/*
 * Multiplexes many unrelated roles over one Object payload, with the int kind fixed by the
 * constructor recording which role an instance plays. Each method casts payload to the type its
 * role needs, so calling a method on an instance built for another role fails with
 * ClassCastException. The notification readers all go through getString, which falls back from the
 * short "gcm.n." key form to the long "gcm.notification." form; getJsonArray, getInteger,
 * getBoolean and the localization helpers build on it. The 256-coefficient polynomial methods work
 * in place on short[] or DynamicHolder arrays made by the int and LatticeParams constructors.
 * Apart from payload, the methods share no state.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.view.View;

import androidx.camera.view.PreviewView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.multiprocess.RemoteListenableDelegatingWorker;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.internal.mlkit_vision_barcode.zzra;
import com.google.android.gms.internal.mlkit_vision_barcode.zzrb;
import com.google.android.gms.internal.mlkit_vision_barcode.zzrd;
import com.google.android.gms.internal.mlkit_vision_barcode.zzrs;
import com.google.android.gms.internal.mlkit_vision_barcode.zzwe;
import com.google.android.gms.internal.mlkit_vision_barcode.zzwo;
import com.google.android.gms.internal.mlkit_vision_barcode.zzws;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one of several unrelated payloads; {@link #kind} selects the role an instance plays.
 */
public final class NotificationParams
        implements ResponseCallback, CompleterResolver, SurfaceRequestHandler, BodyConverter, SegmentIndex,
        RemoteDispatcher, ChannelSource, SqlQuery, ConnectionFailedListener, LabelFormatter, SegmentTiming, zzwo {

    /**
     * Set only by the constructors; the values they assign are 7 (media queue entry), 8 (month
     * labels), 9 (message bundle), 16 (uuid), 27 (public key rows), 14 for a LatticeParams matrix,
     * and 22 for a token map in the int constructor.
     */
    public final int kind;
    /**
     * Concrete type depends on kind and the constructor used. It is left null by the (int,
     * boolean) constructor and is replaced wholesale by inverseNtt's per-row arrays only inside
     * the DynamicHolder elements, never here.
     */
    public Object payload;

    /**
     * These SegmentIndex answers describe one fixed segment numbered 0 that starts at time 0. Its
     * duration is whatever second argument the caller passes, and getSegmentUrl hands back payload
     * as that segment's URI.
     */
    @Override public long getTimeUs(long u)                           { return 0; }
    @Override public long getSegmentCount(long u)                     { return 1; }
    @Override public long getAvailableSegmentCount(long a, long b)    { return 1; }
    @Override public long getDurationUs(long a, long b)               { return b; }
    @Override public long getSegmentNum(long a, long b)               { return 0; }
    @Override public long getFirstAvailableSegmentNum(long a, long b) { return 0; }
    @Override public long getNextSegmentAvailableTimeUs(long a, long b) { return Long.MIN_VALUE + 1; }
    @Override public long getFirstSegmentNum()                        { return 0; }

    @Override
    public SegmentUri getSegmentUrl(long duration) { return (SegmentUri) payload; }

    @Override
    public String toString() {
        // Only kind 13 has a DynamicHolder[] payload to print; every other kind uses Object's
        // default text.
        if (kind != 13) return super.toString();
        DynamicHolder[] arr = (DynamicHolder[]) payload;
        String s = "[";
        for (int i = 0; i < arr.length; i++) {
            // Each element is prefixed by its index and a space, and a comma plus newline
            // separates elements. Two elements A and B give "[0 A,\n1 B]"; an empty array gives
            // "[]".
            s = s + i + " " + arr[i].toString();
            if (i != arr.length - 1) s = s + ",\n";
        }
        return s + "]";
    }

    /**
     * Returns a copy of the bundle holding only keys that start with "google.c.a." or equal
     * "from"; payload itself is left unchanged.
     */
    public Bundle filterGoogleData() {
        Bundle src = (Bundle) payload;
        Bundle filtered = new Bundle(src);
        // Iterates the source's key set while removing from the copy, so the set being walked is
        // never modified during the loop.
        for (String key : src.keySet()) {
            if (!key.startsWith("google.c.a.") && !key.equals("from")) {
                filtered.remove(key);
            }
        }
        return filtered;
    }

    /**
     * For each row i, overwrites row i of other with the sum over k of the pointwise products of
     * this row's k-th polynomial and output's k-th polynomial. Each product is passed through
     * ModularMath.montgomeryReduce, while the running sums are plain int additions. other.payload
     * needs at least as many rows as payload, and output.target at least params.columns entries.
     */
    public void basemulAccumulate(NotificationParams other, MultiTypeHolder output) {
        DynamicHolder[] accOutput = (DynamicHolder[]) output.target;
        for (int i = 0; i < ((MultiTypeHolder[]) payload).length; i++) {
            DynamicHolder accThis = ((DynamicHolder[]) other.payload)[i];
            MultiTypeHolder thisHat = ((MultiTypeHolder[]) payload)[i];
            LatticeParams params = (LatticeParams) accThis.secondary;
            // A single scratch buffer per row holds one column's products before they are added
            // into the accumulator.
            int[] scratch = new int[256];
            ((SymmetricEngine) params.symmetric).getClass();
            DynamicHolder firstAccThat = ((DynamicHolder[]) thisHat.target)[0];
            DynamicHolder firstAccOutput = accOutput[0];
            // Column 0 is written directly rather than added, so any earlier contents of accThis
            // are discarded.
            for (int j = 0; j < 256; j++) {
                ((int[]) accThis.primary)[j] = ModularMath.montgomeryReduce(
                        (long) ((int[]) firstAccThat.primary)[j] * ((int[]) firstAccOutput.primary)[j]);
            }
            // Columns 1 to columns-1 are added on top of the column-0 products; with columns equal
            // to 1 this loop does nothing.
            for (int k = 1; k < params.columns; k++) {
                DynamicHolder that = ((DynamicHolder[]) thisHat.target)[k];
                DynamicHolder outputK = accOutput[k];
                for (int j = 0; j < 256; j++) {
                    scratch[j] = ModularMath.montgomeryReduce(
                            (long) ((int[]) that.primary)[j] * ((int[]) outputK.primary)[j]);
                }
                for (int j = 0; j < 256; j++) {
                    ((int[]) accThis.primary)[j] += scratch[j];
                }
            }
        }
    }

    /**
     * Splits every coefficient e of every row into a high part kept here and a low part written to
     * the matching row of b, so that e equals high*8192 + low.
     */
    public void power2Round(NotificationParams b) {
        for (int i = 0; i < ((DynamicHolder[]) payload).length; i++) {
            DynamicHolder aDyn = ((DynamicHolder[]) payload)[i];
            DynamicHolder bDyn = ((DynamicHolder[]) b.payload)[i];
            int[] aPrime = (int[]) aDyn.primary;
            int[] bPrime = (int[]) bDyn.primary;
            for (int n = 0; n < 256; n++) {
                int e = aPrime[n];
                // Adding 4095 before shifting by 13 rounds to the nearest multiple of 8192, with
                // ties going down. For e = 4096, (4096+4095)>>13 = 0 and the low part is 4096; for
                // e = 4097 the high part is 1 and the low part is 4097-8192 = -4095.
                int e0 = (e + 4095) >> 13;
                aPrime[n] = e0;
                bPrime[n] = e - (e0 << 13);
            }
        }
    }

    /**
     * Kind 12 reduces the short[] payload by 3329; every other kind reduces each DynamicHolder row
     * by 8380417. Both branches work in place.
     */
    public void reduce() {
        switch (kind) {
            case 12: {
                short[] c = (short[]) payload;
                int t = 0;
                for (int i = 0; i < 256; i++) {
                    // 20159/2^26 is just above 1/3329, so t estimates c/3329. For c = 3329,
                    // 3329*20159 = 67109311, and shifting by 26 gives 1, leaving 0. The arithmetic
                    // shift rounds negative products toward minus infinity.
                    t = (c[i] * 20159) >> 26;
                    c[i] -= t * 3329;
                }
                return;
            }
            default: {
                for (int i = 0; i < ((DynamicHolder[]) payload).length; i++) {
                    DynamicHolder a = ((DynamicHolder[]) payload)[i];
                    for (int n = 0; n < 256; n++) {
                        int e = ((int[]) a.primary)[n];
                        // t is e/2^23 rounded to nearest, since 1<<22 is half of 2^23. 2^23 =
                        // 8388608 lies close to 8380417, so subtracting t*8380417 pulls e near
                        // zero. For e = 8380417, (8380417+4194304)>>23 = 1, so the result is 0.
                        int t = (e + (1 << 22)) >> 23;
                        ((int[]) a.primary)[n] -= t * 8380417;
                    }
                    a.getClass();
                }
            }
        }
    }

    // Centered binomial sampling with two bits per half-coefficient.
    public void sampleCbd2(ExtendableDigest desDigest, byte[] seed, byte nonce) {
        // 128 bytes give 32 four-byte words, and each word yields 8 coefficients, filling all 256
        // entries of the short[] payload.
        byte[] desBuf = new byte[128];
        // The digest is fed part of the seed, selected by the arguments 32 and 32, followed by the
        // nonce byte, so different nonces give independent output for the same seed.
        desDigest.update(seed, 32, 32);
        desDigest.updateByte(nonce);
        desDigest.doFinal(0, 128, desBuf);
        for (int i = 0; i < 32; i++) {
            int t = ByteWriter.readIntLE(4 * i, desBuf);
            // The mask 0x55555555 selects every other bit, so each 2-bit field of d holds the
            // count of set bits in the matching bit pair of t, a value from 0 to 2.
            int d = (t & 0x55555555) + ((t >>> 1) & 0x55555555);
            for (int j = 0; j < 8; j++) {
                // Each coefficient uses 4 bits of d: one 2-bit count for a and the next for b. The
                // difference a-b therefore lies in [-2, 2]; for example a field pair 2 and 0 gives
                // 2.
                short a = (short) (d >>> (4 * j) & 3);
                short b = (short) (d >>> (4 * j + 2) & 3);
                ((short[]) payload)[8 * i + j] = (short) (a - b);
            }
        }
    }

    // Centered binomial sampling with three bits per half-coefficient.
    public void sampleCbd3(ExtendableDigest desDigest, byte[] seed, byte nonce) {
        // 192 bytes give 64 three-byte groups, and each group yields 4 coefficients, filling all
        // 256 entries.
        byte[] desBuf = new byte[192];
        desDigest.update(seed, 32, 32);
        desDigest.updateByte(nonce);
        desDigest.doFinal(0, 192, desBuf);
        for (int i = 0; i < 64; i++) {
            int t = ByteWriter.read24LE(3 * i, desBuf);
            // The mask 0x249249 sets every third bit of the low 24 bits. Summing t with its 1- and
            // 2-bit shifts leaves in each 3-bit field the number of set bits among three input
            // bits, from 0 to 3.
            int d = (t & 0x249249) + ((t >>> 1) & 0x249249) + ((t >>> 2) & 0x249249);
            for (int j = 0; j < 4; j++) {
                // Each coefficient uses 6 bits of d, so four coefficients use 24 bits. The
                // difference a-b lies in [-3, 3].
                short a = (short) (d >>> (6 * j) & 7);
                short b = (short) (d >>> (6 * j + 3) & 7);
                ((short[]) payload)[4 * i + j] = (short) (a - b);
            }
        }
    }

    /**
     * Moves negative coefficients into the non-negative range by adding 8380417 to them, and
     * leaves non-negative ones unchanged.
     */
    public void normalize() {
        for (int i = 0; i < ((DynamicHolder[]) payload).length; i++) {
            DynamicHolder a = ((DynamicHolder[]) payload)[i];
            for (int n = 0; n < 256; n++) {
                // e>>31 is -1 for negative e and 0 otherwise, so the mask adds 8380417 only when e
                // is negative, without a branch. For example, -5 becomes 8380412.
                int e = ((int[]) a.primary)[n];
                ((int[]) a.primary)[n] = e + ((e >> 31) & 8380417);
            }
            a.getClass();
        }
    }

    /**
     * For each row, runs eight butterfly layers over the array returned by IntArrays.copyOf, then
     * installs that array as the row's primary.
     */
    public void inverseNtt() {
        for (int d = 0; d < ((DynamicHolder[]) payload).length; d++) {
            DynamicHolder a = ((DynamicHolder[]) payload)[d];
            int[] src = (int[]) a.primary;
            // Row arrays are assumed to be 256 long, since the loops index 0 to 255 regardless of
            // src.length.
            int[] n = IntArrays.copyOf(src.length, src);
            int k = 256;
            // Block half-width m doubles each layer: 1, 2, 4, up to 128. A layer has 256/(2m)
            // blocks, so the eight layers use 128+64+...+1 = 255 zetas.
            for (int m = 1; m < 256; m <<= 1) {
                for (int j = 0; j < 256; j += 2 * m) {
                    // zetas are consumed from index 255 downward and negated. After the last layer
                    // k has fallen to 1, so zetas[0] is never read.
                    int zeta = -ByteWriter.zetas[--k];
                    for (int i = j; i < j + m; i++) {
                        int t = n[i];
                        n[i] = t + n[i + m];
                        n[i + m] = t - n[i + m];
                        n[i + m] = ModularMath.montgomeryReduce(zeta * (long) n[i + m]);
                    }
                }
            }
            // After the layers, every coefficient is multiplied by 41978 and passed through
            // montgomeryReduce.
            for (int x = 0; x < 256; x++) {
                n[x] = ModularMath.montgomeryReduce(n[x] * 41978L);
            }
            a.primary = n;
        }
    }

    /**
     * Fills every matrix entry (i, j) with a polynomial drawn from the digest output for seed
     * followed by a two-byte index. readUniformPoly reports how many coefficients each call
     * accepted, and more output is requested until all 256 are set.
     */
    public void expandMatrixSeed(byte[] seed) {
        for (int i = 0; i < ((MultiTypeHolder[]) payload).length; i++) {
            MultiTypeHolder row = ((MultiTypeHolder[]) payload)[i];
            // Index is i*256 + j. For row 1 and column 2 it is 258, sent as bytes {2, 1}, low byte
            // first.
            int baseIdx = i << 8;
            for (int j = 0; j < ((DynamicHolder[]) row.target).length; j++) {
                DynamicHolder entry = ((DynamicHolder[]) row.target)[j];
                short index = (short) (baseIdx + j);
                SymmetricEngine params = (SymmetricEngine) entry.tertiary;
                params.getClass();
                ExtendableDigest digest = params.digest;
                // 842 bytes leave room for up to two carried bytes plus 840 bytes of initial
                // output; later refills use only the first offset + 168 bytes.
                byte[] buf = new byte[842];
                // The digest comes from the entry's shared SymmetricEngine, so it is reset before
                // each entry; otherwise the previous entry's input would be mixed into this one.
                digest.reset();
                byte[] indexBuf = { (byte) index, (byte) (index >> 8) };
                digest.update(seed, 0, seed.length);
                digest.update(indexBuf, 0, indexBuf.length);
                int bufLen = 840;
                digest.doOutput(0, 840, buf);
                // The initial 840 bytes are five blocks of 168. The returned count ctr tells how
                // many of the 256 coefficients were filled, and each refill resumes at position
                // ctr.
                int ctr = DynamicHolder.readUniformPoly(entry, 0, 256, buf, 840);
                while (ctr < 256) {
                    // carry the unread tail bytes over to the front before squeezing more output
                    int offset = bufLen % 3;
                    // Bytes are consumed in groups of 3, so bufLen % 3 leftover bytes are moved to
                    // the front, and the next 168 bytes are written right after them.
                    for (int k = 0; k < offset; k++) {
                        buf[k] = buf[bufLen - offset + k];
                    }
                    digest.doOutput(offset, 168, buf);
                    bufLen = offset + 168;
                    ctr += DynamicHolder.readUniformPoly(entry, ctr, 256 - ctr, buf, bufLen);
                }
            }
        }
    }

    /**
     * Returns the token stored for id, or null if none was stored.
     */
    public WorkToken removeToken(GenerationalWorkId id) {
        return (WorkToken) ((LinkedHashMap) payload).remove(id);
    }

    /**
     * Removes and returns every token whose id has the given workSpecId, in insertion order; it
     * returns an empty list if none match.
     */
    public List removeTokens(String workSpecId) {
        LinkedHashMap tokens = (LinkedHashMap) payload;
        LinkedHashMap matching = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) tokens.entrySet()) {
            if (Equality.areEqual(((GenerationalWorkId) entry.getKey()).workSpecId, workSpecId)) {
                matching.put(entry.getKey(), entry.getValue());
            }
        }
        // Matches are gathered into a separate map first and removed only afterwards, so tokens is
        // never changed while its entry set is being iterated.
        Iterator iterator = matching.keySet().iterator();
        while (iterator.hasNext()) {
            tokens.remove((GenerationalWorkId) iterator.next());
        }
        return CollectionUtils.toList((Iterable) matching.values());
    }

    /**
     * Get-or-create: a missing id, or one mapped to null, gets a new WorkToken stored under it, so
     * repeated calls with an equal id return the same token.
     */
    public WorkToken tokenFor(GenerationalWorkId id) {
        LinkedHashMap tokens = (LinkedHashMap) payload;
        Object token = tokens.get(id);
        if (token == null) {
            token = new WorkToken(id);
            tokens.put(id, token);
        }
        return (WorkToken) token;
    }

    /**
     * Removal happens even when no child exists at index. The extra steps (passing the child to r
     * and clearing its animation) run only for an existing child.
     */
    public void removeViewAt(int index) {
        RecyclerView recyclerView = (RecyclerView) payload;
        View child = recyclerView.getChildAt(index);
        if (child != null) {
            recyclerView.r(child);
            child.clearAnimation();
        }
        recyclerView.removeViewAt(index);
    }

    /**
     * Records completer on the AggregateFuture and returns a label built from this object's
     * toString.
     */
    @Override
    public Object attachCompleter(FutureCompleter completer) {
        AggregateFuture future = (AggregateFuture) payload;
        // A second call on the same future fails this check because completer is already set.
        Checks.checkState("The result can only set once!", future.completer == null);
        future.completer = completer;
        return "ListFuture[" + this + "]";
    }

    /**
     * Wires a camera surface request into the PreviewView held in payload. It records the camera
     * info and sensor rect, picks or keeps a preview implementation, registers a camera-state
     * watcher, passes the request on, and finally makes sure the preview's child view is attached.
     */
    @Override
    public void onSurfaceRequested(CameraSurfaceRequest surfaceRequest) {
        // Off the main thread, the request is handed to a TaskRunnable on the view's main executor
        // and this call returns without touching the view.
        if (!Threads.isMainThread()) {
            ((PreviewView) payload).getContext().getMainExecutor()
                    .execute(new TaskRunnable(3, this, surfaceRequest));
            return;
        }
        CameraLog.debug("PreviewView", "Surface requested by Preview.");
        CameraHandle cameraInternal = surfaceRequest.camera;
        ((PreviewView) payload).p = cameraInternal.getCameraInfo();

        SensorRectHolder sensor = ((PreviewView) payload).n;
        Rect sensorRect = cameraInternal.getCameraInfo().getSensorRect();
        sensor.getClass();
        new Rational(sensorRect.width(), sensorRect.height());
        // The sensor rect is written under the holder's lock, so other threads that synchronize on
        // the same holder see a consistent value.
        synchronized (sensor) {
            sensor.sensorRect = sensorRect;
        }

        surfaceRequest.addCancellationListener(((PreviewView) payload).getContext().getMainExecutor(),
                new MultiCallback(this, cameraInternal, surfaceRequest, 9));

        PreviewView pv = (PreviewView) payload;
        PreviewImplementation currentImpl = pv.b;
        PreviewMode prevTransform = pv.a;
        // The current implementation is kept only when it is a SurfaceViewPreview and
        // PreviewView.b returns false. Otherwise a new one is built: TextureViewPreview when b
        // returns true, else SurfaceViewPreview. An existing TextureViewPreview is therefore
        // replaced on every request.
        if (!(currentImpl instanceof SurfaceViewPreview) || PreviewView.b(surfaceRequest, prevTransform)) {
            PreviewView pv2 = (PreviewView) payload;
            if (PreviewView.b(surfaceRequest, pv2.a)) {
                TextureViewPreview textureView =
                        new TextureViewPreview((PreviewView) payload, ((PreviewView) payload).d);
                textureView.surfaceDetached = false;
                textureView.nextFrame = new AtomicReference<>();
                pv2.b = textureView;
            } else {
                pv2.b = new SurfaceViewPreview((PreviewView) payload, ((PreviewView) payload).d);
            }
        }

        // The watcher is stored in field g and observes camera state on the main executor; it is
        // created only after b holds its final implementation, which it receives.
        StreamStateWatcher listener = new StreamStateWatcher(
                cameraInternal.getCameraInfo(),
                ((PreviewView) payload).f,
                ((PreviewView) payload).b);
        ((PreviewView) payload).g.set(listener);
        cameraInternal.getCameraState().addObserver(((PreviewView) payload).getContext().getMainExecutor(), listener);
        ((PreviewView) payload).b.onSurfaceRequested(surfaceRequest,
                new MultiCallback(this, listener, cameraInternal, 10));

        PreviewView pv4 = (PreviewView) payload;
        // The child view c is added only if it is not already a child, so repeated requests do not
        // add it twice.
        if (pv4.indexOfChild(pv4.c) == -1) {
            pv4.addView(pv4.c);
        }
    }

    @Override
    public CharSequence format(CalendarCell match) {
        // Months are 1-based, so month 3 uses labels[2], giving that label, a space, and the year
        // digits. The constructor's check for at least 12 labels keeps months 1 to 12 in range.
        return new SpannableStringBuilder()
                .append(((CharSequence[]) payload)[match.date.month - 1])
                .append(" ")
                .append(String.valueOf(match.date.year));
    }

    @Override
    public void execute(IInterface service, RemoteWorkCallback callback) throws RemoteException {
        RemoteWorkService remoteService = (RemoteWorkService) service;
        RemoteListenableDelegatingWorker worker = (RemoteListenableDelegatingWorker) payload;
        // The name of the worker to delegate to is read from the worker's input data. When it is
        // absent, no transaction is sent and the failure path below runs.
        String workerName = worker.getInputData()
                .a("androidx.work.multiprocess.RemoteListenableDelegatingWorker.ARGUMENT_REMOTE_LISTENABLE_WORKER_NAME");
        if (workerName != null) {
            byte[] request = ParcelConverters.marshall(new WorkerRequestParcel(workerName, worker.b));
            RemoteWorkProxy proxy = (RemoteWorkProxy) remoteService;
            // The parcel carries the interface token, the marshalled request and the callback, in
            // that order; the receiving side has to read them in the same order.
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeInterfaceToken(RemoteWorkService.DESCRIPTOR);
                parcel.writeByteArray(request);
                parcel.writeStrongInterface(callback);
                // Transaction code 3 is sent with flag 1, which is the Binder one-way flag, so no
                // reply parcel is passed and the call does not wait for the remote side.
                proxy.remote.transact(3, parcel, null, 1);
            } finally {
                // The parcel is recycled even if writing or transact throws.
                parcel.recycle();
            }
            return;
        }
        Logs.fail("Need to specify a class name for the RemoteListenableWorker to delegate to.");
    }

    @Override
    public FileChannel openChannel() throws FileNotFoundException {
        // The stream is not kept; the returned channel is the only handle the caller has to close.
        return new FileInputStream((File) payload).getChannel();
    }

    /**
     * Validates the entry in a fixed order: media, startTime, playbackDuration, then preloadTime.
     * It returns the entry itself only when all checks pass, and null after reporting the first
     * failing check.
     */
    public MediaQueueEntry build() {
        MediaQueueEntry entry = (MediaQueueEntry) payload;
        if (entry.media != null) {
            // A NaN startTime is accepted, while a negative one is rejected.
            if (!Double.isNaN(entry.startTime) && entry.startTime < 0.0) {
                Logs.fail("startTime cannot be negative or NaN.");
                return null;
            }
            // playbackDuration only has to be a number; infinity passes this check.
            if (!Double.isNaN(entry.playbackDuration)) {
                if (!Double.isNaN(entry.preloadTime) && !(entry.preloadTime < 0.0)) {
                    return entry;
                }
                Logs.fail("preloadTime cannot be negative or Nan.");
                return null;
            }
            Logs.fail("playbackDuration cannot be NaN.");
            return null;
        }
        Logs.fail("media cannot be null.");
        return null;
    }

    @Override
    public void onFailure(ApiCall call, Throwable e) {
        ((ResultContinuation) payload).resumeWith(new FailureResult(e));
    }

    /**
     * A successful HTTP status resumes the continuation with the body. Any other status resumes it
     * with a FailureResult wrapping an HttpFailure built from the response.
     */
    @Override
    public void onResponse(ApiCall call, ApiResponse response) {
        boolean successful = response.raw.isSuccessful();
        ResultContinuation continuation = (ResultContinuation) payload;
        if (successful) {
            continuation.resumeWith(response.body);
            return;
        }
        HttpFailure failure = new HttpFailure(response);
        continuation.resumeWith(new FailureResult(failure));
    }

    /**
     * Builds a MessageDigest for key through the payload's factory, wraps it, and returns a
     * DigestHasher of mode 8 over it.
     */
    public Hasher createHasher(HashKey key) throws HashingException {
        DigestWrapper wrapper;
        try {
            MessageDigest digest = ((DigestFactory) ((DigestFactoryRef) payload).factory).createDigest(key);
            wrapper = new DigestWrapper(1);
            wrapper.digest = digest;
        } catch (GeneralSecurityException e) {
            // The return after rethrow only satisfies the compiler's need for a value on this
            // path.
            ThrowHelper.rethrow(e);
            return null;
        }
        return new DigestHasher(8, key, wrapper);
    }

    @Override
    public void onConnectionFailed(ConnectionStatus status) {
        ((ConnectionFailureHandler) payload).onConnectionFailed(status);
    }

    @Override
    public boolean isExplicit() { return true; }

    @Override
    public String getSql() {
        return ((BoundQuery) payload).sql;
    }

    @Override
    public void bindTo(QueryProgram writer) {
        BoundQuery node = (BoundQuery) payload;
        // Position 0 is never bound; slot i of each typed array holds the value for parameter i.
        // Type codes 1 to 5 select long, double, string, blob and null, and any other code leaves
        // that parameter unbound.
        for (int i = 1; i < node.bindingTypes.length; i++) {
            int attr = node.bindingTypes[i];
            if (attr == 1)      writer.bindLong(i, node.longBindings[i]);
            else if (attr == 2) writer.bindDouble(i, node.doubleBindings[i]);
            else if (attr == 3) writer.bindString(i, node.stringBindings[i]);
            else if (attr == 4) writer.bindBlob(i, node.blobBindings[i]);
            else if (attr == 5) writer.bindNull(i);
        }
    }

    @Override
    public Object convert(Object body) {
        ResponseBody b = (ResponseBody) body;
        // The delegate's result is wrapped, so a null conversion becomes Optional.empty() instead
        // of null.
        return Optional.ofNullable(((BodyConverter) payload).convert(b));
    }

    @Override
    public zzwe zza() {
        zzrd eventBuilder = new zzrd();
        // The client type recorded in the event depends on ClientInfo.isThickClient at call time,
        // and the options in payload are attached through a zzrs builder.
        zzra clientType = ClientInfo.isThickClient() ? zzra.TYPE_THICK : zzra.TYPE_THIN;
        zzrb options = (zzrb) payload;
        eventBuilder.zze(clientType);
        zzrs optionsBuilder = new zzrs();
        optionsBuilder.zzb(options);
        eventBuilder.zzh(optionsBuilder.zzc());
        return zzws.zzf(eventBuilder);
    }

    public void setHeader(String key, String value) {
        ((HttpURLConnection) payload).setRequestProperty(key, value);
    }

    /**
     * Flattens the connection's header map into one HeaderEntry per value, so a header with two
     * values gives two entries. A null map yields an empty list.
     */
    public LinkedList getHeaders() {
        LinkedList result = new LinkedList<>();
        Map connHeaders = ((HttpURLConnection) payload).getHeaderFields();
        if (connHeaders != null) {
            for (Object keyObj : connHeaders.keySet()) {
                String key = (String) keyObj;
                List values = (List) connHeaders.get(key);
                // The status line appears in the map under a null key, so entries with a null name
                // can occur.
                for (int i = 0; i < values.size(); i++) {
                    String val = (String) values.get(i);
                    HeaderEntry entry = new HeaderEntry();
                    entry.name = key;
                    entry.value = val;
                    result.add(entry);
                }
            }
        }
        return result;
    }

    /**
     * Reads key as given, or, when it is missing and starts with "gcm.n.", the same key in its
     * long "gcm.notification." form if that one exists. For example, a missing "gcm.n.title" falls
     * back to "gcm.notification.title".
     */
    public String getString(String key) {
        Bundle bundle = (Bundle) payload;
        if (!bundle.containsKey(key) && key.startsWith("gcm.n.")) {
            String removePrefix = key.startsWith("gcm.n.") ? key.replace("gcm.n.", "gcm.notification.") : key;
            if (bundle.containsKey(removePrefix)) {
                key = removePrefix;
            }
        }
        return bundle.getString(key);
    }

    public Long getEventTime() {
        String raw = getString("gcm.n.event_time");
        // A missing or empty value yields null without logging; only a non-numeric value logs a
        // warning and then yields null.
        if (!TextUtils.isEmpty(raw)) {
            try {
                return Long.parseLong(raw);
            } catch (NumberFormatException e) {
                Log.w("NotificationParams", "Couldn't parse value of " +
                        removeNotificationPrefix("gcm.n.event_time") + "(" + raw + ") into a long");
            }
        }
        return null;
    }

    /**
     * Needs a JSON array of at least two entries. A missing key, malformed JSON, or a length of 0
     * or 1 gives null.
     */
    public long[] getVibrateTimings() {
        JSONArray array = getJsonArray("gcm.n.vibrate_timings");
        if (array == null) return null;
        try {
            if (array.length() <= 1) {
                throw new JSONException("vibrateTimings have invalid length");
            }
            int length = array.length();
            long[] result = new long[length];
            for (int i = 0; i < length; i++) {
                // optLong yields 0 for entries that aren't numbers, so ["x", 500] becomes {0, 500}
                // rather than failing.
                result[i] = array.optLong(i);
            }
            return result;
        } catch (JSONException | NumberFormatException e) {
            Log.w("NotificationParams", "User defined vibrateTimings is invalid: " + array
                    + ". Skipping setting vibrateTimings.");
        }
        return null;
    }

    /**
     * Expects exactly three entries: a color string followed by two integers. Any failure logs a
     * warning and returns null.
     */
    public int[] getLightSettings() {
        JSONArray array = getJsonArray("gcm.n.light_settings");
        if (array == null) return null;
        int[] lightSettings = new int[3];
        try {
            if (array.length() != 3) {
                throw new JSONException("lightSettings don't have all three fields");
            }
            // Color.parseColor throws IllegalArgumentException for an unknown color string, and
            // that exception is caught by the second handler below.
            int colorValue = Color.parseColor(array.optString(0));
            // A parsed value equal to Color.BLACK is rejected through the same
            // IllegalArgumentException path.
            if (colorValue == Color.BLACK) {
                throw new IllegalArgumentException("Transparent color is invalid");
            }
            lightSettings[0] = colorValue;
            lightSettings[1] = array.optInt(1);
            lightSettings[2] = array.optInt(2);
            return lightSettings;
        } catch (JSONException e) {
            Log.w("NotificationParams", "LightSettings is invalid: " + array
                    + ". Skipping setting LightSettings");
        } catch (IllegalArgumentException e) {
            Log.w("NotificationParams", "LightSettings is invalid: " + array + ". "
                    + e.getMessage() + ". Skipping setting LightSettings");
        }
        return null;
    }

    /**
     * Looks up "<key>_loc_key" through getString, so the long-prefix fallback also applies to it.
     */
    public String getLocalizationKey(String key) {
        return getString(key.concat("_loc_key"));
    }

    public Object[] getLocalizedArgs(String key) {
        JSONArray jsonArray = getJsonArray(key.concat("_loc_args"));
        if (jsonArray == null) return null;
        int length = jsonArray.length();
        String[] result = new String[length];
        for (int i = 0; i < length; i++) {
            // optString turns every element into a string, so numbers in the JSON array are passed
            // on as their text.
            result[i] = jsonArray.optString(i);
        }
        return result;
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        // True for "1" or for "true" in any letter case; anything else, including null, is false.
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    /**
     * Same pattern as getEventTime: missing or empty gives null silently, while an unparsable
     * value logs a warning and gives null.
     */
    public Integer getInteger(String key) {
        String raw = getString(key);
        if (!TextUtils.isEmpty(raw)) {
            try {
                return Integer.parseInt(raw);
            } catch (NumberFormatException e) {
                Log.w("NotificationParams", "Couldn't parse value of " +
                        removeNotificationPrefix(key) + "(" + raw + ") into an int");
            }
        }
        return null;
    }

    /**
     * Resolves text in order: a literal value under key, then a string resource named by
     * "<key>_loc_key", formatted with "<key>_loc_args" when those exist. It returns null when no
     * key is set, the resource is missing, or formatting fails.
     */
    public String getLocalizedString(Resources resources, String packageName, String key) {
        String locKey = getString(key);
        if (!TextUtils.isEmpty(locKey)) return locKey;

        String locKeyKey = getLocalizationKey(key);
        if (TextUtils.isEmpty(locKeyKey)) return null;

        // getIdentifier returns 0 when no resource has that name in packageName.
        int id = resources.getIdentifier(locKeyKey, "string", packageName);
        if (id == 0) {
            Log.w("NotificationParams", removeNotificationPrefix(key.concat("_loc_key")) + " resource not found: "
                    + key + " Default value will be used.");
            return null;
        }

        Object[] args = getLocalizedArgs(key);
        if (args == null) {
            return resources.getString(id);
        }
        // The resource is formatted with args, so a format string needing more arguments than were
        // supplied throws MissingFormatArgumentException, which ends in null.
        try {
            return resources.getString(id, args);
        } catch (MissingFormatArgumentException e) {
            Log.w("NotificationParams", "Missing format argument for "
                    + removeNotificationPrefix(key) + ": " + Arrays.toString(args)
                    + " Default value will be used.", e);
            return null;
        }
    }

    /**
     * Checks the "gcm.n.e" flag under both its short and its long key form, and is true only when
     * one of them is exactly "1".
     */
    public static boolean isLocalNotification(Bundle payload) {
        return "1".equals(payload.getString("gcm.n.e")) || "1".equals(payload.getString(
                "gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    /**
     * 6 is the length of "gcm.n.", so "gcm.n.title" becomes "title"; keys without that prefix are
     * returned unchanged.
     */
    public static String removeNotificationPrefix(String key) {
        return key.startsWith("gcm.n.") ? key.substring(6) : key;
    }

    /**
     * Returns null both for a missing or empty value and for malformed JSON; only the malformed
     * case logs a warning.
     */
    public JSONArray getJsonArray(String key) {
        String value = getString(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                return new JSONArray(value);
            } catch (JSONException e) {
                Log.w("NotificationParams",
                        "Malformed JSON for key " + removeNotificationPrefix(key) + ": " + value
                                + ", falling back to default");
            }
        }
        return null;
    }

    // constructors

    public NotificationParams(int kind) {
        // Kind 22 gets the token map used by removeToken, removeTokens and tokenFor; every other
        // kind gets a zeroed 256-entry short[] for reduce and the samplers.
        this.kind = kind;
        if (kind != 22) {
            this.payload = new short[256];
        } else {
            this.payload = new LinkedHashMap();
        }
    }

    /**
     * payload stays null, so it has to be assigned before any method that reads it is called.
     */
    public NotificationParams(int kind, boolean dummy) {
        this.kind = kind;
    }

    /**
     * payload is stored as given, without any check against type.
     */
    public NotificationParams(Object target, int type) {
        this.kind = type;
        this.payload = target;
    }

    public NotificationParams(LatticeParams params, int type) {
        this.kind = type;
        int j;
        // Kind 14 builds params.rows MultiTypeHolder rows, the layout expandMatrixSeed and
        // basemulAccumulate cast to. Every other kind builds params.rows DynamicHolder rows.
        switch (type) {
            case 14: {
                this.payload = new MultiTypeHolder[params.rows];
                for (j = 0; j < ((MultiTypeHolder[]) this.payload).length; j++) {
                    ((MultiTypeHolder[]) this.payload)[j] = new MultiTypeHolder(params);
                }
                break;
            }
            default: {
                this.payload = new DynamicHolder[params.rows];
                for (j = 0; j < ((DynamicHolder[]) this.payload).length; j++) {
                    ((DynamicHolder[]) this.payload)[j] = new DynamicHolder(params);
                }
            }
        }
    }

    public NotificationParams(PublicKeyParams params, byte[][] vector) {
        this.kind = 27;
        // Each throw null after a helper call ends the constructor with a NullPointerException
        // even if the helper returns normally.
        if (params == null) {
            ThrowHelper.throwNullPointer("params == null");
            throw null;
        }
        // Null rows are rejected before the size checks run, so the length checks below never see
        // a null row.
        for (byte[] row : vector) {
            if (row == null) {
                ThrowHelper.throwNullPointer("publicKey byte array == null");
                throw null;
            }
        }
        // The row count has to equal params.keyCount, and each row's length has to equal
        // params.keyLength.
        if (vector.length != params.keyCount) {
            Logs.fail("wrong publicKey size");
            throw null;
        }
        for (byte[] row : vector) {
            if (row.length != params.keyLength) {
                Logs.fail("wrong publicKey format");
                throw null;
            }
        }
        // payload is what TypeNames.copyOf returns for vector, not vector itself.
        this.payload = TypeNames.copyOf(vector);
    }

    public NotificationParams(MediaInfo info) {
        this.kind = 7;
        MediaQueueEntry media = new MediaQueueEntry(info, 0, true, Double.NaN, Double.POSITIVE_INFINITY, 0.0, null, null);
        if (info == null) {
            Logs.fail("media cannot be null.");
            throw null;
        }
        this.payload = media;
    }

    /**
     * All parsing is left to MediaQueueEntry; JSONException from it propagates to the caller.
     */
    public NotificationParams(JSONObject json) throws JSONException {
        this.kind = 7;
        this.payload = new MediaQueueEntry(json);
    }

    public NotificationParams(CharSequence[] mapping) {
        this.kind = 8;
        if (mapping == null) {
            Logs.fail("Label array cannot be null");
            throw null;
        }
        // Fewer than 12 labels is rejected, which keeps format's month-1 index within bounds.
        if (mapping.length < 12) {
            Logs.fail("Label array is too short");
            throw null;
        }
        this.payload = mapping;
    }

    public NotificationParams(Bundle data) {
        this.kind = 9;
        if (data == null) {
            ThrowHelper.throwNullPointer("data");
            throw null;
        }
        // payload is a new Bundle built from data, so keys added to or removed from data
        // afterwards are not seen here.
        this.payload = new Bundle(data);
    }

    /**
     * Only uuid is stored as payload, under kind 16.
     */
    public NotificationParams(UUID uuid, int i, byte[] bArr, UUID[] uuidArr) {
        this.kind = 16;
        this.payload = uuid;
    }
}
