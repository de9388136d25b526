/*
 * Bundles many unrelated roles into one class: three untyped slots whose contents are set by the
 * constructor and the integer kind, with each method casting the slots to the types its role
 * expects. Roles include scheduling upload jobs with the platform JobScheduler, building work
 * requests, reading styled attributes, sampling and bit-packing polynomials with small or uniform
 * coefficients, timing subtitle cues, feeding samples to a media track, and bridging futures and
 * callbacks. Methods cast the slots without checking kind, so calling a method on a holder built
 * for another role can fail with ClassCastException or NullPointerException. Several methods
 * replace slot contents as they run, among them buildRequest, consume, postFrameCallback and
 * resolveFont, so the slots are mutable state shared across calls on the same instance.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.work.impl.foreground.SystemForegroundService;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.Adler32;

/**
 * Implements several callback and provider interfaces at once; which of them has meaning for a
 * given instance follows from the constructor used and the resulting kind.
 */
public class DynamicHolder implements ResultCallback, ObservableSource, ValueProvider, CueTimeline, SectionReader, SuccessHandler, VerifierProvider, OnCompleteListener {

    // Selects which role this holder plays; the meaning of the three slots depends on it.
    public final int kind;

    /**
     * First slot; for example a UUID for work requests, a 256-entry int coefficient array for
     * kinds 12 and 13, a Context for styled attributes or the FormatData for the stream reader.
     */
    public Object primary;

    /**
     * Second slot; for example the WorkSpecRecord, the TypedArray, the DilithiumParams, the
     * main-thread Handler, or the observer-to-executor HashMap that addCallback and removeCallback
     * lock on.
     */
    public Object secondary;
    /**
     * Third slot, often filled or replaced at run time: resolveFont creates a TypedValue here,
     * postFrameCallback stores the latest pending dispatch and initialize stores the TrackSink.
     */
    public Object tertiary;
    public static DynamicHolder instance;

    /**
     * Work-request role: a fresh random UUID becomes the id of a new WorkSpecRecord for the worker
     * class cls, and a tag set holds the class name; buildRequest reads all three slots.
     */
    public DynamicHolder(Class<?> cls) {
        this.kind = 9;
        UUID randomUUID = UUID.randomUUID();
        this.primary = randomUUID;
        this.secondary = new WorkSpecRecord(Objects.requireNonNull(((UUID) this.primary).toString()), null, cls.getName(), null, null, null, 0L, 0L, 0L,
                null, 0, null, 0L, 0L, 0L, 0L, false, null, 0, 0L, 0, 0, null, null, 33554426);
        // Sized for one entry and seeded with the worker class name; the LinkedHashSet keeps tags
        // in insertion order.
        Collection<String> tags = new LinkedHashSet<>(CollectionSizes.mapCapacity(1));
        tags.add(cls.getName());
        this.tertiary = tags;
    }

    /**
     * Foreground role: the dispatcher wraps the service, and a Handler on the main looper is where
     * postFrameCallback queues work.
     */
    public DynamicHolder(SystemForegroundService systemForegroundService) {
        this.kind = 19;
        this.primary = new ForegroundDispatcher(systemForegroundService);
        this.secondary = new Handler(Looper.getMainLooper());
    }

    /**
     * Styled-attribute role used by the resolve methods; the TypedArray must be recycled through
     * recycleAttributes once reading is done.
     */
    public DynamicHolder(Context context, TypedArray typedArray) {
        this.kind = 23;
        this.primary = context;
        this.secondary = typedArray;
    }

    /**
     * Location role: a new LocationState starts in the third slot next to the context and
     * LocationManager.
     */
    public DynamicHolder(Context context, LocationManager locationManager) {
        this.kind = 25;
        this.tertiary = new LocationState();
        this.primary = context;
        this.secondary = locationManager;
    }

    /**
     * Argument order differs from slot order: the first parameter goes to tertiary, the second to
     * primary and the third to secondary.
     */
    public DynamicHolder(Object third, Object first, Object second, int kind) {
        this.kind = kind;
        this.primary = first;
        this.secondary = second;
        this.tertiary = third;
    }

    /**
     * Same setup as the kind-12 constructor, but kind 13 routes expandMask, packEta and unpackEta
     * to their default branches; the marker byte only selects this overload and is not stored.
     */
    public DynamicHolder(DilithiumParams params, byte marker) {
        this.kind = 13;
        this.primary = new int[256];
        this.secondary = params;
        this.tertiary = (DilithiumCore) params.engine;
    }

    /**
     * Stores the three objects in argument order and ignores flag; get() uses this overload to
     * build the kind-1 scheduler holder so that context, event store and config land where
     * scheduleUpload casts them.
     */
    public DynamicHolder(Object first, Object second, Object third, int kind, boolean flag) {
        this.kind = kind;
        this.primary = first;
        this.secondary = second;
        this.tertiary = third;
    }

    /**
     * Polynomial role: primary is the 256-coefficient array that the sampling and packing methods
     * fill or read, secondary supplies eta, tertiary the engine holding the XOF digest.
     */
    public DynamicHolder(DilithiumParams params) {
        this.kind = 12;
        this.primary = new int[256];
        this.secondary = params;
        this.tertiary = (DilithiumCore) params.engine;
    }

    /**
     * Stream-reader role: the format is fixed to container "video/mp2t" with the given sample MIME
     * type; initialize sends it to the track and consume may replace it.
     */
    public DynamicHolder(String mimeType) {
        this.kind = 10;
        FormatBuilder formatBuilder = new FormatBuilder();
        formatBuilder.containerMimeType = MimeTypeUtil.normalize("video/mp2t");
        formatBuilder.sampleMimeType = MimeTypeUtil.normalize(mimeType);
        this.primary = new FormatData(formatBuilder);
    }

    /**
     * Kind 27 gets no mutable state; every other kind gets a CallbackState plus the observer map
     * used by addCallback and removeCallback.
     */
    public DynamicHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 27:
                // Both slots point at the same immutable empty list, so adding to either throws
                // UnsupportedOperationException.
                this.secondary = this.primary = Collections.EMPTY_LIST;
                return;
            default:
                this.primary = new CallbackState();
                this.secondary = new HashMap<>();
                return;
        }
    }

    /**
     * Flow role: keeps the state source with a shared flow created with argument 1 and a state
     * flow whose starting value is InitialState.INSTANCE.
     */
    public DynamicHolder(StateSource stateSource) {
        this.kind = 20;
        this.primary = stateSource;
        this.secondary = FlowFactory.createSharedFlow(1);
        this.tertiary = FlowFactory.createStateFlow(InitialState.INSTANCE);
    }

    /**
     * Cue-timeline role: primary is an unmodifiable copy of the entries, secondary holds each
     * entry's start and end at indexes 2i and 2i+1, tertiary a sorted copy of all those times.
     * Example: entries [0,5] and [2,3] give secondary {0,5,2,3} and tertiary {0,2,3,5}.
     */
    public DynamicHolder(ArrayList<CueEntry> entries) {
        this.kind = 26;
        this.primary = Collections.unmodifiableList(new ArrayList<>(entries));
        this.secondary = new long[entries.size() * 2];
        for (int index = 0; index < entries.size(); index++) {
            CueEntry entry = (CueEntry) entries.get(index);
            // Each entry owns two adjacent slots, so the array length is twice the entry count.
            int slot = index * 2;
            ((long[]) this.secondary)[slot] = entry.startTimeUs;
            ((long[]) this.secondary)[slot + 1] = entry.endTimeUs;
        }
        // Sorting a separate copy keeps secondary's per-entry pairing, which getCues relies on,
        // while findIndex, getTimestamp and getSize use the sorted order.
        long[] times = (long[]) this.secondary;
        this.tertiary = Arrays.copyOf(times, times.length);
        Arrays.sort((long[]) this.tertiary);
    }

    /**
     * Pool role: an ArrayDeque with initial capacity 3, with a separate plain object as the lock
     * that pollLast synchronizes on.
     */
    public DynamicHolder(PoolConfig poolConfig) {
        this.kind = 28;
        this.secondary = new Object();
        this.primary = new ArrayDeque<>(3);
        this.tertiary = poolConfig;
    }

    /**
     * Leaves every slot null; callers such as fromTriple fill them afterwards.
     */
    public DynamicHolder(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Back-callback role: API 34 and up gets BackCallbackCompatApi34, API 33 gets
     * BackCallbackCompat, older versions get null, which updateCompatView treats as a no-op.
     */
    public DynamicHolder(BackHandler handler, View view) {
        this.kind = 5;
        int sdk = Build.VERSION.SDK_INT;
        this.primary = sdk >= 34 ? new BackCallbackCompatApi34() : sdk >= 33 ? new BackCallbackCompat() : null;
        this.secondary = handler;
        this.tertiary = view;
    }

    /**
     * Camera role: the camera goes to secondary and the processor to primary; linkOutputEdge reads
     * the camera from secondary.
     */
    public DynamicHolder(CameraHandle camera, ProcessorHandle processor) {
        this.kind = 21;
        this.secondary = camera;
        this.primary = processor;
    }

    /**
     * Rejection-samples coefficients in [-eta, eta] from bytes, reading each byte's low nibble
     * then its high nibble and writing accepted values into holder.primary from offset. For eta 2,
     * nibbles 0..14 are kept as 2 minus the nibble mod 5; for eta 4, nibbles 0..8 are kept as 4
     * minus the nibble. Returns how many were written; with any other eta, bytes are consumed and
     * 0 is returned. Example with eta 2 and byte 0x7E: low 14 becomes 2-4 = -2, high 7 becomes 2-2
     * = 0.
     */
    public static int unpackEtaBlock(DynamicHolder holder, int offset, int length, byte[] buffer, int bufferLength, int eta) {
        int count = 0;
        int position = 0;
        // Stops once length values are written or bufferLength bytes are read, whichever comes
        // first; the caller must refill and call again if the count is short.
        while (count < length && position < bufferLength) {
            byte value = buffer[position];
            int low = value & 0xf;
            position++;
            // Masking with 0xff before shifting avoids sign extension, so bytes 0x80 and above
            // still give a high nibble of 8..15.
            int high = (value & 0xff) >> 4;
            if (eta == 2) {
                // (x * 205 >> 10) equals x / 5 for these small values, so this reduces modulo 5
                if (low < 15) {
                    ((int[]) holder.primary)[offset + count] = 2 - (low - (low * 205 >> 10) * 5);
                    count++;
                }
                // The second count check keeps the high nibble from writing past the requested
                // length when the low nibble filled the last slot.
                if (high < 15 && count < length) {
                    ((int[]) holder.primary)[offset + count] = 2 - (high - (high * 205 >> 10) * 5);
                    count++;
                }
            } else if (eta == 4) {
                if (low < 9) {
                    ((int[]) holder.primary)[offset + count] = 4 - low;
                    count++;
                }
                if (high < 9 && count < length) {
                    ((int[]) holder.primary)[offset + count] = 4 - high;
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Same sampling as unpackEtaBlock; expandMask calls this one for holders whose kind is not 12.
     */
    public static int unpackEtaBlockAlt(DynamicHolder holder, int offset, int length, byte[] buffer, int bufferLength, int eta) {
        int count = 0;
        int position = 0;
        while (count < length && position < bufferLength) {
            byte value = buffer[position];
            int low = value & 0xf;
            position++;
            int high = (value & 0xff) >> 4;
            if (eta == 2) {
                // (x * 205 >> 10) equals x / 5 for these small values, so this reduces modulo 5
                if (low < 15) {
                    ((int[]) holder.primary)[offset + count] = 2 - (low - (low * 205 >> 10) * 5);
                    count++;
                }
                if (high < 15 && count < length) {
                    ((int[]) holder.primary)[offset + count] = 2 - (high - (high * 205 >> 10) * 5);
                    count++;
                }
            } else if (eta == 4) {
                if (low < 9) {
                    ((int[]) holder.primary)[offset + count] = 4 - low;
                    count++;
                }
                if (high < 9 && count < length) {
                    ((int[]) holder.primary)[offset + count] = 4 - high;
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Samples uniform coefficients from 3-byte little-endian groups masked to 23 bits, keeping
     * only values below the modulus and writing them from offset. Example: bytes 0x01, 0x02, 0x83
     * give 0x830201, masked to 0x030201 = 197121, which is accepted. Returns the number written.
     */
    public static int readUniformPoly(DynamicHolder holder, int offset, int length, byte[] buffer, int bufferLength) {
        int count = 0;
        int position = 0;
        while (count < length) {
            // A trailing group of fewer than 3 bytes is never read; the loop ends and the partial
            // count is returned.
            int next = position + 3;
            if (next > bufferLength) {
                break;
            }
            int lowBits = buffer[position] & 0xff;
            int midBits = (buffer[position + 1] & 0xff) << 8 | lowBits;
            // The mask drops the top bit of the third byte, so candidates range over 0..8388607
            // before rejection.
            int value = ((buffer[position + 2] & 0xff) << 16 | midBits) & 0x7fffff;
            // only candidates below the modulus 8380417 are accepted
            if (value < 8380417) {
                ((int[]) holder.primary)[offset + count] = value;
                count++;
            }
            position = next;
        }
        return count;
    }

    /**
     * Same sampling as readUniformPoly, writing into holder.primary from offset and returning the
     * count.
     */
    public static int readUniformPolyAlt(DynamicHolder holder, int offset, int length, byte[] buffer, int bufferLength) {
        int count = 0;
        int position = 0;
        while (count < length) {
            int next = position + 3;
            if (next > bufferLength) {
                break;
            }
            int lowBits = buffer[position] & 0xff;
            int midBits = (buffer[position + 1] & 0xff) << 8 | lowBits;
            int value = ((buffer[position + 2] & 0xff) << 16 | midBits) & 0x7fffff;
            // only candidates below the modulus 8380417 are accepted
            if (value < 8380417) {
                ((int[]) holder.primary)[offset + count] = value;
                count++;
            }
            position = next;
        }
        return count;
    }

    /**
     * Builds a kind-16 holder and copies the triple's three values into the slots in order.
     */
    public static DynamicHolder fromTriple(ValueTriple triple) {
        DynamicHolder dynamicHolder = new DynamicHolder(16, false);
        dynamicHolder.primary = triple.first;
        dynamicHolder.secondary = triple.second;
        dynamicHolder.tertiary = triple.third;
        return dynamicHolder;
    }

    /**
     * Wraps the context's styled attributes for attributeSet with no default style.
     */
    public static DynamicHolder obtainStyled(Context context, AttributeSet attributeSet, int[] attrs) {
        return new DynamicHolder(context, context.obtainStyledAttributes(attributeSet, attrs));
    }

    /**
     * Same as obtainStyled but resolves through the theme attribute defStyleAttr, with default
     * style resource 0.
     */
    public static DynamicHolder obtainStyledWithDefault(Context context, AttributeSet attributeSet, int[] attrs, int defStyleAttr) {
        return new DynamicHolder(context, context.obtainStyledAttributes(attributeSet, attrs, defStyleAttr, 0));
    }

    /**
     * Hands the TypedArray back to the platform; no resolve method may be called on this holder
     * afterwards.
     */
    public void recycleAttributes() {
        ((TypedArray) this.secondary).recycle();
    }

    /**
     * Schedules a platform job that uploads events for one transport context. A job id is derived
     * from the context, a pending job with an equal or higher attempt blocks rescheduling unless
     * force is set, and the delay comes from the config given the backend's stored next-request
     * time. Requires kind 1 slots: context, event store, scheduler config.
     */
    public void scheduleUpload(TransportContextData transportContext, int attemptNumber, boolean force) {
        SchedulerConfigData config = (SchedulerConfigData) this.tertiary;
        Context context = (Context) this.primary;
        ComponentName serviceComponent = new ComponentName(context, JobInfoSchedulerService.class);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
        // The Adler32 checksum over package name, backend name, priority code and extras makes the
        // same context always map to the same job id, so rescheduling replaces rather than
        // duplicates.
        Adler32 checksum = new Adler32();
        checksum.update(context.getPackageName().getBytes(Charset.forName("UTF-8")));
        String backendName = transportContext.backendName;
        checksum.update(backendName.getBytes(Charset.forName("UTF-8")));
        PriorityLevel priority = transportContext.priority;
        // ByteBuffer writes the priority code as four big-endian bytes.
        checksum.update(ByteBuffer.allocate(4).putInt(PriorityCodes.toValue(priority)).array());
        byte[] extras = transportContext.extras;
        if (extras != null) {
            checksum.update(extras);
        }
        // The checksum fits in 32 bits; the cast keeps those bits, so the job id can be negative.
        int jobId = (int) checksum.getValue();
        // Without force, a pending job with the same id and an attempt number at least as high
        // causes an early return; a lower attempt stops the search and scheduling proceeds,
        // replacing that job under the same id.
        if (!force) {
            Iterator<JobInfo> iterator = jobScheduler.getAllPendingJobs().iterator();
            while (iterator.hasNext()) {
                JobInfo next = iterator.next();
                // PersistableBundle.getInt yields 0 when the key is absent, so jobs lacking the
                // extra count as attempt 0.
                int pendingAttempt = next.getExtras().getInt("attemptNumber");
                if (next.getId() == jobId) {
                    if (pendingAttempt >= attemptNumber) {
                        CommonUtils.logDebug("JobInfoScheduler", "Upload for context %s is already scheduled. Returning...", transportContext);
                        return;
                    }
                    break;
                }
            }
        }
        // Looks up the backend's stored next request time for this priority; a missing row becomes
        // 0, and the cursor is closed in finally even if reading fails.
        Cursor cursor = ((EventStoreAccess) this.secondary).getDatabase().rawQuery("SELECT next_request_ms FROM transport_contexts WHERE backend_name = ? and priority = ?",
                new String[]{backendName, String.valueOf(PriorityCodes.toValue(priority))});
        Long nextCallTime;
        try {
            if (cursor.moveToNext()) {
                nextCallTime = cursor.getLong(0);
            } else {
                nextCallTime = 0L;
            }
        } finally {
            cursor.close();
        }
        long backendTime = nextCallTime;
        JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceComponent);
        // Delay is computed by the config from priority, the stored next request time and the
        // attempt number.
        builder.setMinimumLatency(config.getScheduleDelay(priority, backendTime, attemptNumber));
        // The configs map must hold an entry for this priority, or this line throws
        // NullPointerException.
        Set constraints = ((ConfigEntry) config.configs.get(priority)).flags;
        if (constraints.contains(SchedulerFlag.NETWORK_UNMETERED)) {
            // 2 is JobInfo.NETWORK_TYPE_UNMETERED and 1 is NETWORK_TYPE_ANY, so every job needs
            // some network.
            builder.setRequiredNetworkType(2);
        } else {
            builder.setRequiredNetworkType(1);
        }
        if (constraints.contains(SchedulerFlag.DEVICE_CHARGING)) {
            builder.setRequiresCharging(true);
        }
        if (constraints.contains(SchedulerFlag.DEVICE_IDLE)) {
            builder.setRequiresDeviceIdle(true);
        }
        // Attempt, backend, priority code and extras travel with the job; the pending-job check
        // above reads attemptNumber back from these extras. Extras are Base64-encoded with flag 0,
        // the default encoding.
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putInt("attemptNumber", attemptNumber);
        persistableBundle.putString("backendName", backendName);
        persistableBundle.putInt("priority", PriorityCodes.toValue(priority));
        if (extras != null) {
            persistableBundle.putString("extras", Base64.encodeToString(extras, 0));
        }
        builder.setExtras(persistableBundle);
        // The delay is recomputed here only for the debug message.
        Object[] logArgs = {transportContext, jobId, config.getScheduleDelay(priority, backendTime, attemptNumber), nextCallTime, attemptNumber};
        String tag = "TRuntime.".concat("JobInfoScheduler");
        // Before API 26, log tags longer than 23 characters are rejected, so the tag is cut to 23.
        if (Build.VERSION.SDK_INT < 26 && tag.length() > 23) {
            tag = tag.substring(0, 23);
        }
        // Level 3 is Log.DEBUG; formatting is skipped when debug logging is off.
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, String.format("Scheduling upload for context %s with jobId=%d in %dms(Backend next call timestamp %d). Attempt %d", logArgs));
        }
        jobScheduler.schedule(builder.build());
    }

    /**
     * At most one dispatch is remembered: any previous one is run synchronously on the calling
     * thread first, then the new one is stored and posted to the front of the main-thread queue.
     */
    public void postFrameCallback(DispatchEvent event) {
        PendingDispatch previous = (PendingDispatch) this.tertiary;
        if (previous != null) {
            previous.run();
        }
        PendingDispatch pending = new PendingDispatch((ForegroundDispatcher) this.primary, event);
        this.tertiary = pending;
        ((Handler) this.secondary).postAtFrontOfQueue(pending);
    }

    /**
     * Fixes the delay at 1000 ms and reports an error through Logs.fail if adding it to the
     * current time would exceed Long.MAX_VALUE.
     */
    public void setInitialDelay() {
        ((WorkSpecRecord) this.secondary).initialDelay = 1000L;
        if (Long.MAX_VALUE - System.currentTimeMillis() <= ((WorkSpecRecord) this.secondary).initialDelay) {
            Logs.fail("The given initial delay is too large and will cause an overflow!");
        }
    }

    /**
     * Below API 33 the compat callback is null and nothing happens.
     */
    public void updateCompatView(boolean enabled) {
        BackCallbackCompat callbackCompat = (BackCallbackCompat) this.primary;
        if (callbackCompat != null) {
            callbackCompat.update((BackHandler) this.secondary, (View) this.tertiary, enabled);
        }
    }

    /**
     * Fills the 256 coefficients with values in [-eta, eta] by seeding the engine's XOF with the
     * seed and the 2-byte nonce, squeezing an initial buffer and rejection-sampling it; while
     * fewer than 256 are accepted, further 136-byte blocks are squeezed and sampling continues at
     * the current count. Kind 12 uses unpackEtaBlock, other kinds unpackEtaBlockAlt.
     */
    public void expandMask(byte[] seed, short nonce) {
        switch (this.kind) {
            case 12:
                {
                    DilithiumCore engine = (DilithiumCore) this.tertiary;
                    int eta = ((DilithiumParams) this.secondary).eta;
                    int blocks;
                    // Eta 2 accepts 15 of 16 nibble values and eta 4 only 9, so eta 4 starts with
                    // two 136-byte blocks instead of one; any other eta goes to
                    // ThrowHelper.throwRuntime.
                    if (eta == 2) {
                        blocks = 1;
                    } else if (eta == 4) {
                        blocks = 2;
                    } else {
                        ThrowHelper.throwRuntime("Wrong Dilithium Eta!");
                        return;
                    }
                    XofDigest digest = engine.shake;
                    int length = blocks * 136;
                    byte[] buffer = new byte[length];
                    digest.reset();
                    // The nonce is fed low byte first, then high byte.
                    byte[] nonceBytes = {(byte) nonce, (byte) (nonce >> 8)};
                    digest.update(seed, 0, seed.length);
                    digest.update(nonceBytes, 0, 2);
                    digest.squeeze(0, length, buffer);
                    // Later rounds pass 136 as bufferLength, so only the first 136 bytes of the
                    // buffer are refilled and read even when it holds 272.
                    for (int count = unpackEtaBlock(this, 0, 256, buffer, length, eta); count < 256; count += unpackEtaBlock(this, count, 256 - count, buffer, 136, eta)) {
                        digest.squeeze(0, 136, buffer);
                    }
                    return;
                }
            // Reached for kind 13 and any other non-12 kind; same steps with the Alt sampler.
            default:
                {
                    DilithiumCore engine = (DilithiumCore) this.tertiary;
                    int eta = ((DilithiumParams) this.secondary).eta;
                    int blocks;
                    if (eta == 2) {
                        blocks = 1;
                    } else if (eta == 4) {
                        blocks = 2;
                    } else {
                        ThrowHelper.throwRuntime("Wrong Dilithium Eta!");
                        return;
                    }
                    XofDigest digest = engine.shake;
                    int length = blocks * 136;
                    byte[] buffer = new byte[length];
                    digest.reset();
                    byte[] nonceBytes = {(byte) nonce, (byte) (nonce >> 8)};
                    digest.update(seed, 0, seed.length);
                    digest.update(nonceBytes, 0, 2);
                    digest.squeeze(0, length, buffer);
                    for (int count = unpackEtaBlockAlt(this, 0, 256, buffer, length, eta); count < 256; count += unpackEtaBlockAlt(this, count, 256 - count, buffer, 136, eta)) {
                        digest.squeeze(0, 136, buffer);
                    }
                    return;
                }
        }
    }

    /**
     * Writes the 256 coefficients into output from offset, storing each as eta minus its value so
     * the range [-eta, eta] becomes 0..2*eta. Eta 2 packs 3 bits per value, 8 values into 3 bytes,
     * 96 bytes total; eta 4 packs 4 bits per value, two per byte, 128 bytes total. Coefficients
     * must lie in [-eta, eta] or their bits spill into neighbouring fields.
     */
    public void packEta(int offset, byte[] output) {
        switch (this.kind) {
            case 12:
                {
                    byte[] shifted = new byte[8];
                    int eta = ((DilithiumParams) this.secondary).eta;
                    if (eta == 2) {
                        for (int block = 0; block < 32; block++) {
                            int base = block * 8;
                            int[] coeffs = (int[]) this.primary;
                            shifted[0] = (byte) (eta - coeffs[base]);
                            shifted[1] = (byte) (eta - coeffs[base + 1]);
                            shifted[2] = (byte) (eta - coeffs[base + 2]);
                            shifted[3] = (byte) (eta - coeffs[base + 3]);
                            shifted[4] = (byte) (eta - coeffs[base + 4]);
                            shifted[5] = (byte) (eta - coeffs[base + 5]);
                            shifted[6] = (byte) (eta - coeffs[base + 6]);
                            shifted[7] = (byte) (eta - coeffs[base + 7]);
                            int position = block * 3 + offset;
                            // The third value straddles bytes: its low two bits fill bits 6 and 7
                            // here and its top bit goes to bit 0 of the next byte; the sixth value
                            // likewise starts at bit 7 of the second byte and ends in the third.
                            output[position] = (byte) (shifted[1] << 3 | shifted[0] | shifted[2] << 6);
                            output[position + 1] = (byte) (shifted[2] >> 2 | shifted[3] << 1 | shifted[4] << 4 | shifted[5] << 7);
                            output[position + 2] = (byte) (shifted[5] >> 1 | shifted[6] << 2 | shifted[7] << 5);
                        }
                    } else if (eta == 4) {
                        for (int index = 0; index < 128; index++) {
                            int base = index * 2;
                            int[] coeffs = (int[]) this.primary;
                            shifted[0] = (byte) (eta - coeffs[base]);
                            shifted[1] = (byte) (eta - coeffs[base + 1]);
                            // Low nibble holds the even-indexed value; example with eta 4:
                            // coefficients -3 and 2 become 7 and 2, giving byte 0x27.
                            output[offset + index] = (byte) (shifted[1] << 4 | shifted[0]);
                        }
                    } else {
                        // Any other eta goes to ThrowHelper.throwRuntime and nothing is written.
                        ThrowHelper.throwRuntime("Eta needs to be 2 or 4!");
                    }
                    return;
                }
            // Same packing for kind 13 and other non-12 kinds.
            default:
                {
                    byte[] shifted = new byte[8];
                    int eta = ((DilithiumParams) this.secondary).eta;
                    if (eta == 2) {
                        for (int block = 0; block < 32; block++) {
                            int base = block * 8;
                            int[] coeffs = (int[]) this.primary;
                            shifted[0] = (byte) (eta - coeffs[base]);
                            shifted[1] = (byte) (eta - coeffs[base + 1]);
                            shifted[2] = (byte) (eta - coeffs[base + 2]);
                            shifted[3] = (byte) (eta - coeffs[base + 3]);
                            shifted[4] = (byte) (eta - coeffs[base + 4]);
                            shifted[5] = (byte) (eta - coeffs[base + 5]);
                            shifted[6] = (byte) (eta - coeffs[base + 6]);
                            shifted[7] = (byte) (eta - coeffs[base + 7]);
                            int position = block * 3 + offset;
                            output[position] = (byte) (shifted[1] << 3 | shifted[0] | shifted[2] << 6);
                            output[position + 1] = (byte) (shifted[2] >> 2 | shifted[3] << 1 | shifted[4] << 4 | shifted[5] << 7);
                            output[position + 2] = (byte) (shifted[5] >> 1 | shifted[6] << 2 | shifted[7] << 5);
                        }
                    } else if (eta == 4) {
                        for (int index = 0; index < 128; index++) {
                            int base = index * 2;
                            int[] coeffs = (int[]) this.primary;
                            shifted[0] = (byte) (eta - coeffs[base]);
                            shifted[1] = (byte) (eta - coeffs[base + 1]);
                            output[offset + index] = (byte) (shifted[1] << 4 | shifted[0]);
                        }
                    } else {
                        ThrowHelper.throwRuntime("Eta needs to be 2 or 4!");
                    }
                    return;
                }
        }
    }

    /**
     * Inverse of packEta: reads 3-bit fields for eta 2 or nibbles for eta 4 from input at offset
     * and maps each field v back to eta - v. Example with eta 4: byte 0x27 yields -3 then 2.
     * Unlike packEta, an eta other than 2 or 4 leaves the array untouched without an error.
     */
    public void unpackEta(int offset, byte[] input) {
        switch (this.kind) {
            case 12:
                {
                    int eta = ((DilithiumParams) this.secondary).eta;
                    if (eta == 2) {
                        for (int block = 0; block < 32; block++) {
                            int position = block * 3 + offset;
                            int base = block * 8;
                            byte first = input[position];
                            int[] coeffs = (int[]) this.primary;
                            coeffs[base] = first & 7;
                            int firstBits = first & 0xff;
                            coeffs[base + 1] = firstBits >> 3 & 7;
                            int second = input[position + 1] & 0xff;
                            // Rebuilds the third value from the top two bits of the first byte
                            // plus bit 0 of the second, which becomes bit 2; & binds tighter than
                            // | here.
                            coeffs[base + 2] = firstBits >> 6 | second << 2 & 7;
                            coeffs[base + 3] = second >> 1 & 7;
                            coeffs[base + 4] = second >> 4 & 7;
                            int third = input[position + 2] & 0xff;
                            // The sixth value takes bit 7 of the second byte as its low bit and
                            // the third byte's two low bits above it.
                            coeffs[base + 5] = second >> 7 | third << 1 & 7;
                            coeffs[base + 6] = third >> 2 & 7;
                            coeffs[base + 7] = third >> 5 & 7;
                            // Fields are extracted first and then all shifted back by eta,
                            // matching the eta - c mapping used when packing.
                            coeffs[base] = eta - coeffs[base];
                            coeffs[base + 1] = eta - coeffs[base + 1];
                            coeffs[base + 2] = eta - coeffs[base + 2];
                            coeffs[base + 3] = eta - coeffs[base + 3];
                            coeffs[base + 4] = eta - coeffs[base + 4];
                            coeffs[base + 5] = eta - coeffs[base + 5];
                            coeffs[base + 6] = eta - coeffs[base + 6];
                            coeffs[base + 7] = eta - coeffs[base + 7];
                        }
                    } else if (eta == 4) {
                        for (int index = 0; index < 128; index++) {
                            int base = index * 2;
                            byte packed = input[offset + index];
                            int[] coeffs = (int[]) this.primary;
                            // Low nibble is the even-indexed coefficient, the high nibble the odd
                            // one, mirroring packEta.
                            coeffs[base] = packed & 0xf;
                            coeffs[base + 1] = (packed & 0xff) >> 4;
                            coeffs[base] = eta - coeffs[base];
                            coeffs[base + 1] = eta - coeffs[base + 1];
                        }
                    }
                    return;
                }
            // Same decoding for kind 13 and other non-12 kinds.
            default:
                {
                    int eta = ((DilithiumParams) this.secondary).eta;
                    if (eta == 2) {
                        for (int block = 0; block < 32; block++) {
                            int position = block * 3 + offset;
                            int base = block * 8;
                            byte first = input[position];
                            int[] coeffs = (int[]) this.primary;
                            coeffs[base] = first & 7;
                            int firstBits = first & 0xff;
                            coeffs[base + 1] = firstBits >> 3 & 7;
                            int second = input[position + 1] & 0xff;
                            coeffs[base + 2] = firstBits >> 6 | second << 2 & 7;
                            coeffs[base + 3] = second >> 1 & 7;
                            coeffs[base + 4] = second >> 4 & 7;
                            int third = input[position + 2] & 0xff;
                            coeffs[base + 5] = second >> 7 | third << 1 & 7;
                            coeffs[base + 6] = third >> 2 & 7;
                            coeffs[base + 7] = third >> 5 & 7;
                            coeffs[base] = eta - coeffs[base];
                            coeffs[base + 1] = eta - coeffs[base + 1];
                            coeffs[base + 2] = eta - coeffs[base + 2];
                            coeffs[base + 3] = eta - coeffs[base + 3];
                            coeffs[base + 4] = eta - coeffs[base + 4];
                            coeffs[base + 5] = eta - coeffs[base + 5];
                            coeffs[base + 6] = eta - coeffs[base + 6];
                            coeffs[base + 7] = eta - coeffs[base + 7];
                        }
                    } else if (eta == 4) {
                        for (int index = 0; index < 128; index++) {
                            int base = index * 2;
                            byte packed = input[offset + index];
                            int[] coeffs = (int[]) this.primary;
                            coeffs[base] = packed & 0xf;
                            coeffs[base + 1] = (packed & 0xff) >> 4;
                            coeffs[base] = eta - coeffs[base];
                            coeffs[base + 1] = eta - coeffs[base + 1];
                        }
                    }
                    return;
                }
        }
    }

    /**
     * Encodes obj into the stream with the encoder registered for its exact runtime class; a
     * subclass without its own entry is not matched. A null obj writes nothing, and a class with
     * no encoder throws EncodingException.
     */
    public void encodeTo(Object obj, ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        HashMap encoders = (HashMap) this.primary;
        EncoderStream encoderStream = new EncoderStream(byteArrayOutputStream, encoders, (HashMap) this.secondary, (FallbackEncoder) this.tertiary);
        if (obj == null) {
            return;
        }
        ValueEncoder encoder = (FallbackEncoder) encoders.get(obj.getClass());
        if (encoder == null) {
            throw new EncodingException("No encoder for " + String.valueOf(obj.getClass()));
        }
        encoder.encode(obj, encoderStream);
    }

    /**
     * A resource reference is resolved through ColorResources against the stored context; if there
     * is none, or the lookup returns null, the TypedArray's own color state list is used.
     */
    public ColorStateList resolveColorStateList(int index) {
        TypedArray typedArray = (TypedArray) this.secondary;
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colors = ColorResources.getColorStateList((Context) this.primary, resourceId);
                if (colors != null) {
                    return colors;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    /**
     * A resource reference is loaded through DrawableResources and returned even if that gives
     * null; only attributes without a reference fall back to the TypedArray.
     */
    public Drawable resolveDrawable(int index) {
        TypedArray typedArray = (TypedArray) this.secondary;
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                return DrawableResources.getDrawable((Context) this.primary, resourceId);
            }
        }
        return typedArray.getDrawable(index);
    }

    /**
     * Unlike resolveDrawable, returns null for a missing attribute or one without a resource id;
     * loads happen while holding the shared DrawableManager's lock.
     */
    public Drawable resolveDrawableForAttr(int index) {
        if (((TypedArray) this.secondary).hasValue(index)) {
            int resourceId = ((TypedArray) this.secondary).getResourceId(index, 0);
            if (resourceId != 0) {
                DrawableManager manager = DrawableManager.get();
                Context context = (Context) this.primary;
                Drawable drawable;
                synchronized (manager) {
                    drawable = manager.resourceManager.getDrawable(context, resourceId, true);
                }
                return drawable;
            }
        }
        return null;
    }

    /**
     * Returns null when the attribute has no resource id or the context is restricted; otherwise
     * loads the font, passing the callback through. The TypedValue is created once and reused in
     * tertiary by later calls on this holder.
     */
    public Typeface resolveFont(int index, int style, FontCallback callback) {
        int resourceId = ((TypedArray) this.secondary).getResourceId(index, 0);
        if (resourceId == 0) {
            return null;
        }
        if (((TypedValue) this.tertiary) == null) {
            this.tertiary = new TypedValue();
        }
        Context context = (Context) this.primary;
        TypedValue typedValue = (TypedValue) this.tertiary;
        if (context.isRestricted()) {
            return null;
        }
        return FontResources.loadFont(context, resourceId, typedValue, style, callback, true, false);
    }

    /**
     * Stores the timestamp tracker and opens a track of type 5 under a newly generated id; the
     * format is sent at once so the track has it before consume writes samples.
     */
    @Override
    public void initialize(TimestampTracker tracker, ExtractorSink output, TrackIdGenerator idGenerator) {
        this.secondary = tracker;
        // generateNewId must run before trackId is read so the track gets a fresh id.
        idGenerator.generateNewId();
        idGenerator.ensureInitialized();
        TrackSink track = output.track(idGenerator.trackId, 5);
        this.tertiary = track;
        track.format((FormatData) this.primary);
    }

    /**
     * Writes all remaining bytes as one sample stamped with the adjusted timestamp. If either the
     * timestamp or the tracker's offset is still unset, the data is left unconsumed and nothing is
     * written.
     */
    @Override
    public void consume(ParsableBytes data) {
        TimestampTracker tracker = (TimestampTracker) this.secondary;
        long timestampUs;
        synchronized (tracker) {
            long lastUnadjusted = tracker.lastUnadjustedTimestampUs;
            // -9223372036854775807L marks an unset timestamp
            timestampUs = lastUnadjusted != -9223372036854775807L ? lastUnadjusted + tracker.timestampOffsetUs : tracker.getFirstSampleTimestampUs();
        }
        TimestampTracker offsetTracker = (TimestampTracker) this.secondary;
        long offsetUs;
        synchronized (offsetTracker) {
            offsetUs = offsetTracker.timestampOffsetUs;
        }
        if (timestampUs != -9223372036854775807L && offsetUs != -9223372036854775807L) {
            FormatData format = (FormatData) this.primary;
            // When the offset changed, the format is rebuilt with the new subsampleOffsetUs and
            // resent before the sample so the track applies the new offset to it.
            if (offsetUs != format.subsampleOffsetUs) {
                FormatBuilder formatBuilder = format.buildUpon();
                formatBuilder.subsampleOffsetUs = offsetUs;
                FormatData updated = new FormatData(formatBuilder);
                this.primary = updated;
                ((TrackSink) this.tertiary).format(updated);
            }
            // Sample size is whatever remains in data, so the caller decides the sample
            // boundaries.
            int size = data.bytesLeft();
            ((TrackSink) this.tertiary).sampleData(size, data);
            ((TrackSink) this.tertiary).sampleMetadata(timestampUs, 1, size, 0, null);
        }
    }

    /**
     * Searches the sorted cue times with MediaUtil.binarySearchCeil and returns that index, or -1
     * when the search lands past the last time.
     */
    @Override
    public int findIndex(long timeUs) {
        long[] times = (long[]) this.tertiary;
        int index = MediaUtil.binarySearchCeil(times, timeUs, false);
        if (index < times.length) {
            return index;
        }
        return -1;
    }

    /**
     * Under the map lock, records the observer with its executor. The first observer triggers a
     * CallbackDispatch with argument 1 on the main thread; later ones get a TaskRunnable run on
     * their own executor. Adding an observer again replaces its executor and takes the
     * later-observer path.
     */
    @Override
    public void addCallback(Executor executor, StateObserver observer) {
        synchronized (((HashMap) this.secondary)) {
            boolean isEmpty = ((HashMap) this.secondary).isEmpty();
            ((HashMap) this.secondary).put(observer, executor);
            if (isEmpty) {
                TypeNames.mainThreadExecutor().execute(new CallbackDispatch(this, 1));
            } else {
                executor.execute(new TaskRunnable(16, this, observer));
            }
        }
    }

    /**
     * Indexes the sorted time array; an index outside 0..length-1 fails checkArgument.
     */
    @Override
    public long getTimestamp(int index) {
        long[] times = (long[]) this.tertiary;
        Checks.checkArgument(index >= 0);
        Checks.checkArgument(index < times.length);
        return times[index];
    }

    /**
     * Returns primary, which must hold a CertificateHolderData.
     */
    @Override
    public CertificateSource getAdapter() {
        return (CertificateHolderData) this.primary;
    }

    /**
     * Collects cues active at timeUs, with start inclusive and end exclusive, scanning every
     * entry. Cues with a set line keep list order; those whose line equals -3.4028235E38f are
     * sorted with SortComparator(20) and appended with lines -1, -2, ... and lineType 1. Example:
     * two such active cues become lines -1 and -2, after all positioned cues.
     */
    @Override
    public List<CueData> getCues(long timeUs) {
        List list = (List) this.primary;
        ArrayList<CueData> visible = new ArrayList<>();
        ArrayList<CueEntry> unpositioned = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            long[] times = (long[]) this.secondary;
            int slot = i * 2;
            if (times[slot] <= timeUs && timeUs < times[slot + 1]) {
                CueEntry entry = (CueEntry) list.get(i);
                CueData cue = entry.cue;
                if (cue.line == -3.4028235E38f) {
                    unpositioned.add(entry);
                } else {
                    visible.add(cue);
                }
            }
        }
        Collections.sort(unpositioned, new SortComparator(20));
        for (int i = 0; i < unpositioned.size(); i++) {
            CueBuilder cueBuilder = ((CueEntry) unpositioned.get(i)).cue.buildUpon();
            cueBuilder.line = (-1) - i;
            cueBuilder.lineType = 1;
            visible.add(cueBuilder.build());
        }
        return visible;
    }

    /**
     * Always reports ready; the timeline has no loading step.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Counts sorted times, which is twice the number of entries.
     */
    @Override
    public int getSize() {
        return ((long[]) this.tertiary).length;
    }

    /**
     * When the last observer leaves, a CallbackDispatch with argument 0 runs on the main thread.
     * The map is checked after removal, so removing an unknown observer from an empty map posts
     * that dispatch again.
     */
    @Override
    public void removeCallback(StateObserver observer) {
        synchronized (((HashMap) this.secondary)) {
            ((HashMap) this.secondary).remove(observer);
            if (((HashMap) this.secondary).isEmpty()) {
                TypeNames.mainThreadExecutor().execute(new CallbackDispatch(this, 0));
            }
        }
    }

    /**
     * Acts as a provider, building a fresh object on each call from the three slot providers.
     */
    @Override
    public Object get() {
        switch (this.kind) {
            case 18:
                {
                    Context context = (Context) ((InstanceProvider) this.primary).get();
                    EventStoreAccess eventStore = (EventStoreAccess) ((InstanceProvider) this.secondary).get();
                    SchedulerConfigData config = (SchedulerConfigData) ((LazyProvider) this.tertiary).get();
                    // Kind 18 builds a kind-1 holder with context, event store and config in the
                    // slots scheduleUpload expects.
                    return new DynamicHolder(context, eventStore, config, 1, false);
                }
            default:
                {
                    // Every other kind builds an EventDatabaseStore with new clock instances and
                    // the resolved store config, schema helper and package name.
                    WallClockImpl wallClock = new WallClockImpl(19);
                    UptimeClockImpl uptimeClock = new UptimeClockImpl(18);
                    StoreConfig storeConfig = (StoreConfig) ((ConfigProvider) this.primary).get();
                    SchemaHelper schemaHelper = (SchemaHelper) ((SchemaProvider) this.secondary).get();
                    LazyValue packageName = (LazyValue) ((LazyValue) this.tertiary).get();
                    return new EventDatabaseStore(wallClock, uptimeClock, storeConfig, schemaHelper, packageName);
                }
        }
    }

    /**
     * Builds a request from the current id, spec and tags, then moves the builder to a fresh id
     * and a new spec record built from the old one, so a second build gets a different id. The
     * returned request holds the spec object that is mutated below, so its trace tag fix-ups are
     * visible in the request.
     */
    public WorkRequestData buildRequest() {
        UUID uuid = (UUID) this.primary;
        WorkSpecRecord workSpec = (WorkSpecRecord) this.secondary;
        Set set = (Set) this.tertiary;
        WorkRequestData request = new WorkRequestData(uuid, workSpec, set);
        WorkConstraints constraints = ((WorkSpecRecord) this.secondary).constraints;
        // True when there is any content URI trigger or a battery-not-low, charging or idle
        // requirement; only network and storage constraints are allowed for expedited work.
        boolean hasUnsupportedConstraints = !(constraints.contentUriTriggers.isEmpty() && !constraints.requiresBatteryNotLow && !constraints.requiresCharging && !constraints.requiresDeviceIdle);
        WorkSpecRecord current = (WorkSpecRecord) this.secondary;
        if (current.expedited) {
            // Invalid expedited requests call Logs.fail and return null without changing the id or
            // spec.
            if (hasUnsupportedConstraints) {
                Logs.fail("Expedited jobs only support network and storage constraints");
                return null;
            }
            if (current.initialDelay > 0L) {
                Logs.fail("Expedited jobs cannot be delayed");
                return null;
            }
        }
        String traceTag = current.traceTag;
        // With no trace tag, the worker class's simple name is used, cut to at most 127
        // characters; an explicit tag longer than 127 is cut the same way.
        if (traceTag == null) {
            String className = current.workerClassName;
            // The delimiter is always ".", so the splitBy branch runs; the empty-delimiter branch
            // cannot run with this value.
            String[] delimiters = {"."};
            String delimiter = delimiters[0];
            List parts;
            if (delimiter.length() == 0) {
                List delimiterList = Arrays.asList(delimiters);
                DelimiterSearch search = new DelimiterSearch(delimiterList, 2);
                DelimitedRanges ranges = new DelimitedRanges(className, search);
                SequenceIterable rangeIterable = new SequenceIterable(ranges, 1);
                ArrayList pieces = new ArrayList<>(IterableHelpers.collectionSizeOrDefault(rangeIterable, 10));
                parts = pieces;
                DelimitedRangesIterator iterator = (DelimitedRangesIterator) rangeIterable.iterator();
                while (iterator.hasNext()) {
                    IntRangeBase range = (IntRangeData) iterator.next();
                    pieces.add(className.subSequence(range.first, range.last + 1).toString());
                }
            } else {
                parts = StringHelpers.splitBy(className, delimiter);
            }
            String simpleName;
            // Example: "a.b.SyncWorker" splits into three parts and gives "SyncWorker"; a name
            // with no dot is used whole.
            if (parts.size() == 1) {
                simpleName = (String) parts.get(0);
            } else {
                simpleName = (String) ListHelpers.last(parts);
            }
            current.traceTag = simpleName.length() > 127 ? StringHelpers.takeChars(127, simpleName) : simpleName;
        } else if (traceTag.length() > 127) {
            ((WorkSpecRecord) this.secondary).traceTag = StringHelpers.takeChars(127, traceTag);
        }
        // A fresh id plus a rebuilt spec carrying the updated trace tag lets the builder be reused
        // for another request.
        UUID randomUUID = UUID.randomUUID();
        this.primary = randomUUID;
        String newId = randomUUID.toString();
        WorkSpecRecord source = (WorkSpecRecord) this.secondary;
        this.secondary = new WorkSpecRecord(newId, source.state, source.workerClassName, source.inputMergerClassName, new WorkInput(source.input), new WorkInput(source.output),
                source.initialDelay, source.intervalDuration, source.flexDuration, new WorkConstraints(source.constraints), source.runAttemptCount, source.backoffPolicy,
                source.backoffDelayDuration, source.lastEnqueueTime, source.minimumRetentionDuration, source.scheduleRequestedAt, source.expedited, source.outOfQuotaPolicy,
                source.periodCount, source.nextScheduleTimeOverride, source.nextScheduleTimeOverrideGeneration, source.stopReason, source.traceTag,
                source.backOffOnSystemInterruptions, 524288);
        return request;
    }

    /**
     * Links one output edge to the input: the output config takes the input resolution and the
     * entry's crop, rotation and mirroring, plus the camera only when the input edge has a camera
     * transform. Must run on the main thread, and an edge may be linked only once.
     */
    public void linkOutputEdge(SurfaceEdgeData inputEdge, Map.Entry<OutputSpec, SurfaceEdgeData> entry) {
        SurfaceEdgeData outputEdge = entry.getValue();
        CameraLog.debug("SurfaceProcessorNode", "     -> outputEdge = " + outputEdge);
        Size resolution = inputEdge.streamSpec.resolution;
        Rect cropRect = entry.getKey().cropRect;
        CameraHandle camera = inputEdge.hasCameraTransform ? (CameraHandle) this.secondary : null;
        int rotationDegrees = entry.getKey().rotationDegrees;
        boolean mirroring = entry.getKey().mirroring;
        OutputConfig outputConfig = new OutputConfig(resolution, cropRect, camera, rotationDegrees, mirroring);
        int format = entry.getKey().format;
        CommonUtils.checkMainThread();
        outputEdge.checkNotClosed();
        // A second link of the same edge fails this check; the flag is set before the async work
        // so a concurrent attempt on the main thread cannot slip in.
        FieldOps.checkState("Consumer can only be linked once.", !outputEdge.consumerLinked);
        outputEdge.consumerLinked = true;
        SurfaceSource surfaceSource = outputEdge.settableSurface;
        // The surface is produced once the source surface future completes; transform and listener
        // both run on the main-thread executor, and the EdgeCallback receives the result.
        ChainedFuture future = FutureUtils.transformAsync(surfaceSource.getSurfaceFuture(), new SurfaceTransformer(outputEdge, surfaceSource, format, outputConfig, null), TypeNames.mainThreadExecutor());
        EdgeCallback callback = new EdgeCallback(this, outputEdge, 15, false);
        SerialExecutor executor = TypeNames.mainThreadExecutor();
        future.addListener(new CallbackRunnable(0, future, callback), executor);
    }

    /**
     * Removes and returns the newest element under the pool's lock; ArrayDeque.removeLast throws
     * NoSuchElementException when the pool is empty.
     */
    public Object pollLast() {
        Object removeLast;
        synchronized (this.secondary) {
            removeLast = ((ArrayDeque) this.primary).removeLast();
        }
        return removeLast;
    }

    /**
     * Drops the task's key from the registry under the registry lock, then cancels the timeout
     * future without interrupting it if it is already running.
     */
    @Override
    public void onComplete(Task task) {
        TaskRegistry registry = (TaskRegistry) this.primary;
        String key = (String) this.secondary;
        Future timeout = (ScheduledFuture) this.tertiary;
        synchronized (registry.tasks) {
            registry.tasks.remove(key);
        }
        timeout.cancel(false);
    }

    /**
     * Kind 11 swaps in the loaded view, kind 14 clears the session's pending future, and all other
     * kinds pass the result of the future in primary on to the completer.
     */
    @Override
    public void onSuccess(Object obj) {
        switch (this.kind) {
            case 11:
                {
                    View view = (View) obj;
                    ViewGroup viewGroup = (ViewGroup) this.secondary;
                    View placeholder = (View) this.primary;
                    // Without layout params the placeholder cannot be replaced in place, so a
                    // warning is logged and the new view is not added.
                    ViewGroup.LayoutParams layoutParams = placeholder.getLayoutParams();
                    if (layoutParams != null) {
                        view.setId(2131427828);
                        view.setLayoutParams(layoutParams);
                        // The new view takes the placeholder's index and layout params, so it
                        // appears exactly where the placeholder was; it is made visible (0 is
                        // View.VISIBLE) and the host's listener is then told.
                        int indexOfChild = viewGroup.indexOfChild(placeholder);
                        viewGroup.removeView(placeholder);
                        viewGroup.addView(view, indexOfChild);
                        view.setVisibility(0);
                        ((RouteButtonHost) this.tertiary).listener.onViewAttached(view, true);
                    } else {
                        Logs.warn("The media route button placeholder missing layout params.");
                    }
                    return;
                }
            case 14:
                ((CaptureSession) this.tertiary).pendingFuture = null;
                return;
            default:
                FutureUtils.propagate(true, (ListenableFuture) this.primary, (Completer) this.secondary, TypeNames.directExecutor());
                return;
        }
    }

    @Override
    public String toString() {
        // Kind 8 prints only the non-null parts of uri, action and MIME type; kinds 12 and 13
        // print the coefficient array; other kinds use Object.toString.
        switch (this.kind) {
            case 8:
                {
                    String mimeType = (String) this.tertiary;
                    String action = (String) this.secondary;
                    StringBuilder sb = new StringBuilder("NavDeepLinkRequest{");
                    Uri uri = (Uri) this.primary;
                    if (uri != null) {
                        sb.append(" uri=");
                        sb.append(String.valueOf(uri));
                    }
                    if (action != null) {
                        sb.append(" action=");
                        sb.append(action);
                    }
                    if (mimeType != null) {
                        sb.append(" mimetype=");
                        sb.append(mimeType);
                    }
                    return sb.append(" }").toString();
                }
            case 12:
                {
                    StringBuilder sb = new StringBuilder("[");
                    for (int i = 0; i < ((int[]) this.primary).length; i++) {
                        sb.append(((int[]) this.primary)[i]);
                        if (i != ((int[]) this.primary).length - 1) {
                            sb.append(", ");
                        }
                    }
                    return sb.append("]").toString();
                }
            case 13:
                {
                    StringBuilder sb = new StringBuilder("[");
                    for (int i = 0; i < ((int[]) this.primary).length; i++) {
                        sb.append(((int[]) this.primary)[i]);
                        if (i != ((int[]) this.primary).length - 1) {
                            sb.append(", ");
                        }
                    }
                    return sb.append("]").toString();
                }
            default:
                return super.toString();
        }
    }

    /**
     * Composite algorithm ids go to the builder's composite verifier. Otherwise a standard
     * signature is created and initialized with the certificate's key, a failure being passed to
     * ThrowHelper.throwSetupException. A raw signature is then attempted; any error there is
     * ignored, and the result is a DualSignatureVerifier when the raw one exists, else a
     * PendingReceivers wrapping the standard signature.
     */
    @Override
    public PendingReceivers createVerifier(AlgorithmId algId) throws VerifierCreationException {
        Certificate cert = (X509Certificate) this.secondary;
        boolean composite = algId.algorithm.matches(SignatureOids.compositeAlgorithm);
        VerifierProviderBuilder builder = (VerifierProviderBuilder) this.tertiary;
        if (composite) {
            return VerifierProviderBuilder.createCompositeVerifier(builder, algId, cert.getPublicKey());
        }
        Signature rawSignature = null;
        Signature signature;
        try {
            signature = ((SignatureFactory) builder.signatureHelper).createSignature(algId);
            signature.initVerify(cert.getPublicKey());
        } catch (GeneralSecurityException e) {
            ThrowHelper.throwSetupException(e);
            return null;
        }
        PublicKey publicKey = cert.getPublicKey();
        try {
            Signature candidate = ((SignatureFactory) builder.signatureHelper).createRawSignature(algId);
            if (candidate != null) {
                candidate.initVerify(publicKey);
            }
            rawSignature = candidate;
        } catch (Exception ignored) {
        }
        if (rawSignature != null) {
            return new DualSignatureVerifier(signature, rawSignature);
        }
        return new PendingReceivers(signature);
    }

    /**
     * Kind 11 hides the placeholder (8 is View.GONE), kind 14 resubmits queued capture items, and
     * other kinds complete the completer.
     */
    @Override
    public void onFailure(Throwable error) {
        switch (this.kind) {
            case 11:
                ((View) this.primary).setVisibility(8);
                return;
            case 14:
                {
                    ((CaptureSession) this.tertiary).pendingFuture = null;
                    ArrayList pending = (ArrayList) this.primary;
                    if (!pending.isEmpty()) {
                        int size = pending.size();
                        for (int i = 0; i < size; i++) {
                            CaptureItem item = (CaptureItem) pending.get(i);
                            ((CameraControlImpl) (CameraControlHandle) this.secondary).submit(item);
                        }
                        pending.clear();
                    }
                    return;
                }
            default:
                {
                    Completer completer = (Completer) this.secondary;
                    // A cancellation becomes a CancelledException whose message is the tertiary
                    // string plus " cancelled."; any other failure completes the completer with
                    // null rather than an exception.
                    if (error instanceof CancellationException) {
                        FieldOps.checkState(null, completer.setException(new CancelledException(((String) this.tertiary).concat(" cancelled."), error)));
                    } else {
                        completer.set(null);
                    }
                    return;
                }
        }
    }
}
