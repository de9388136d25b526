/*
 * Acts as one adapter class whose behaviour depends on an integer kind fixed by the constructor
 * and an untyped delegate that each method casts to the type it expects. Interface methods forward
 * to a media codec, a value store, a remote worker service, a file descriptor, a menu host or a
 * resumable task. Other methods parse cues from boxed byte data, run butterfly passes over
 * polynomial arrays, and pack or unpack 12-bit coefficients. Callers must use each method only on
 * an instance whose delegate has the matching type, or the cast throws.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.media.MediaCodec
import android.os.Bundle
import android.os.Handler
import android.os.IInterface
import android.os.Parcel
import android.os.ParcelFileDescriptor
import android.os.RemoteException
import android.util.Log
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.work.multiprocess.RemoteListenableDelegatingWorker

import com.google.android.material.navigation.NavigationView

import java.io.IOException
import java.nio.channels.FileChannel
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.LinkedHashMap
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern

open class DelegatingHolder
    : InputQueue, CallCallback, CueParser, MenuCallback, CompletionCallback, ValueStore, RemoteDispatcher,
    ChannelOpener, HolderContract, InstanceSource {

    // Chooses the branch in onFailure, onSuccess, transformInPlace, toString and the menu
    // callbacks; the size constructor sets 12 and the MatrixParams constructor sets 13.
    val kind: Int
    // Its real type follows from the constructor used; methods cast it without checking kind, so a
    // mismatched call fails at the cast.
    var delegate: Any?

    constructor(kind: Int, marker: Byte) {
        this.kind = kind
        // Kinds 2, 8, 11 and 19 get a fresh container of one specific type; any other kind gets an
        // empty ArrayList, and the marker byte is not read.
        delegate = when (kind) {
            2 -> LazyContainer(ContainerFactory(9))
            8 -> ByteReader()
            11 -> FlagSet()
            19 -> LinkedHashMap<Any?, Any?>()
            else -> ArrayList<Any?>()
        }
    }

    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    // Leaves delegate null, so any method here that casts it to a non-null type throws; the marker
    // is not read.
    constructor(marker: Char, kind: Int) {
        this.kind = kind
        delegate = null
    }

    private fun ignoreError(ig: Throwable) {
        // Ignored
    };

    private fun ignoreResult(menu: MenuModel) {
        // Ignored
    };

    // The buffer offset is always 0; only the index, size or crypto info, timestamp and flags
    // vary.
    override fun queueSecureInputBuffer(index: Int, info: SampleCryptoInfo, presentationTimeUs: Long, flags: Int) {
        (delegate as MediaCodec).queueSecureInputBuffer(index, 0, info.platformInfo, presentationTimeUs, flags)
    }

    override fun queueInputBuffer(index: Int, size: Int, presentationTimeUs: Long, flags: Int) {
        (delegate as MediaCodec).queueInputBuffer(index, 0, size, presentationTimeUs, flags)
    }

    override fun onFailure(e: Throwable) {
        // Kind 0 closes its handle and kind 10 passes the error to its settable result; every
        // other kind ignores the failure.
        when (kind) {
            0 -> {
                (delegate as CloseableHandle).close()
            }

            10 -> {
                (delegate as SettableResult).setException(e)
            }
        }
    }

    override fun onSuccess(v: Any?) {
        // Kind 0 only checks that the value casts to Void, kind 10 stores the value in its result,
        // and every other kind runs its pending action.
        when (kind) {
            0 -> {
                v as Void?
            }

            10 -> {
                val uk = v as CompletionValue
                (delegate as SettableResult).set(uk)
            }

            else -> {
                v as Void?
                (delegate as PendingAction).run()
            }
        }
    }

    override fun updateData(transform: Function2<Any?, Any?, Any?>, step: PendingStep): Any? {
        // The raw function is wrapped in a TransformStep before forwarding, so the delegate store
        // receives a step object.
        return (delegate as ValueStore).updateData(TransformStep(transform, null, 0), step)
    }

    @Throws(RemoteException::class)
    override fun execute(service: IInterface, callback: RemoteCallback) {
        val proxy = service as RemoteWorkerService
        val worker = delegate as RemoteListenableDelegatingWorker
        // The worker's input data must carry the target class name; without it the method throws
        // IllegalArgumentException and nothing is sent.
        val className = worker.inputData
            .getString("androidx.work.multiprocess.RemoteListenableDelegatingWorker.ARGUMENT_REMOTE_LISTENABLE_WORKER_NAME")
        if (className != null) {
            // The class name and the worker's b value are marshalled into one byte array, which is
            // the only data payload of the call.
            val bytes = ParcelHelpers.marshall(WorkerRequestParcel(className, worker.b))
            val remote = proxy as RemoteWorkerServiceProxy
            val parcel = Parcel.obtain()
            try {
                parcel.writeInterfaceToken(RemoteWorkerService.DESCRIPTOR)
                parcel.writeByteArray(bytes)
                parcel.writeStrongInterface(callback)
                // Transaction code 1 with no reply parcel and flag 1, IBinder.FLAG_ONEWAY, so the
                // call does not wait for the remote side to finish.
                remote.binder.transact(1, parcel, null, 1)
            } finally {
                // Runs even when writing or transact throws, so the parcel always goes back to the
                // pool.
                parcel.recycle()
            }
            return
        }
        throw IllegalArgumentException("Need to specify a class name for the RemoteListenableWorker to delegate to.")
    }

    @Throws(IOException::class)
    override fun openChannel(): FileChannel? {
        val descriptor = delegate as ParcelFileDescriptor
        // statSize is -1 when the descriptor is not a regular file, such as a pipe or socket; then
        // the descriptor is closed and failure is reported instead of opening a channel.
        if (descriptor.statSize != -1L) {
            return ParcelFileDescriptor.AutoCloseInputStream(descriptor).channel
        }
        descriptor.close()
        Failures.failWith(descriptor, "Not a file: ")
        // Reached only if failWith returns normally.
        return null
    }

    override fun flush() {}

    override fun get(): Any {
        // Builds a new EventStoreHelper on each call, using the context from the delegate source
        // and the current schema version.
        val context = (delegate as ContextSource).get() as Context
        val schemaVersion = EventStoreHelper.SCHEMA_VERSION
        return EventStoreHelper(schemaVersion, context, "com.google.android.datatransport.events")
    }

    override fun getData(): ValueStream {
        return (delegate as ValueStore).getData()
    }

    override fun waitUntilIdle() {}

    fun setFlag(flag: Int, enabled: Boolean) {
        // Adds or removes one flag in the FlagSet delegate; only kind 11 creates a FlagSet by
        // default.
        val flags = delegate as FlagSet
        if (enabled) {
            flags.add(flag)
            return
        }
        flags.remove(flag)
    }

    // The error is wrapped in FailureValue, so the resumed task receives a failure result and not
    // a response.
    override fun onCallFailure(call: RemoteCall, e: Throwable) {
        (delegate as ResumableTask).resumeWith(FailureValue(e))
    }

    override fun parse(bytes: ByteArray, offset: Int, length: Int, options: ParseOptions, output: CueSink) {
        val reader = delegate as ByteReader
        // The reader's limit is offset + length, so parsing covers exactly the given slice; for
        // example, offset 4 and length 20 reads bytes 4 to 23.
        reader.reset(length + offset, bytes)
        reader.setPosition(offset)
        val list = ArrayList<CueItem>()
        while (reader.bytesLeft() > 0) {
            // Each top-level box starts with a 4-byte size and a 4-byte type, which is why at
            // least 8 bytes must remain.
            ParseChecks.ensure("Incomplete Mp4Webvtt Top Level box header found.", reader.bytesLeft() >= 8)
            var remaining = reader.readInt()
            // 'vttc' box: one cue built from its settings and payload boxes
            if (reader.readInt() == 1987343459) {
                // remaining is now the box size minus the header just read, and child boxes are
                // consumed until it reaches zero.
                remaining -= 8
                var text: CharSequence? = null
                var builder: CueBuilder? = null
                while (remaining > 0) {
                    ParseChecks.ensure("Incomplete vtt cue box header found.", remaining >= 8)
                    val boxSize = reader.readInt()
                    val boxType = reader.readInt()
                    remaining -= 8
                    // The payload is the child box minus its 8-byte header. It is decoded as UTF-8
                    // and skipped before the type check, so the reader moves past it whatever the
                    // type is.
                    val payloadSize = boxSize - 8
                    val data = reader.data
                    val position = reader.position
                    val platformSummary = PlatformInfo.summary
                    val payload = String(data, position, payloadSize, StandardCharsets.UTF_8)
                    reader.skipBytes(payloadSize)
                    remaining -= payloadSize
                    // A settings box replaces any earlier builder, so when a cue has two settings
                    // boxes the later one wins.
                    if (boxType == 1937011815) {
                        val settings = CueSettings()
                        CueTextParser.applySettings(payload, settings)
                        builder = settings.toBuilder()
                        continue
                    }
                    if (boxType == 1885436268) {
                        // Text is trimmed of control characters and spaces before parsing; a later
                        // text box replaces an earlier one.
                        text = CueTextParser.parseText(null, payload.trim { it <= ' ' }, Collections.EMPTY_LIST)
                    }
                }
                // A cue with no text box still yields a cue, with empty text.
                if (text == null) {
                    text = ""
                }
                val cue: CueItem
                // With settings present, the builder keeps their values but takes the parsed text
                // and no layout; otherwise a cue with default settings carries only the text.
                if (builder != null) {
                    builder.text = text
                    builder.layout = null
                    cue = builder.build()
                } else {
                    val pattern: Pattern = CueTextParser.cuePattern
                    val settings = CueSettings()
                    settings.text = text
                    cue = settings.toBuilder().build()
                }
                list.add(cue)
                continue
            }
            // Any other top-level box is skipped as its size minus the 8 header bytes; for
            // example, a 24-byte box skips 16.
            remaining -= 8
            reader.skipBytes(remaining)
        }
        // All cues from the slice go out together as one group, with the same constant in both
        // time fields.
        output.accept(CueGroup(-9223372036854775807L, -9223372036854775807L, list))
    }

    override fun replacementBehavior(): Int {
        // Fixed at 2 for every instance, whatever its kind.
        return 2
    }

    fun addMigration(migration: SchemaMigration) {
        val start = migration.startVersion
        val end = migration.endVersion
        // Migrations are keyed first by start version and then by end version; the TreeMap keeps
        // the end versions sorted.
        val migrations =
            (delegate as LinkedHashMap<Int, TreeMap<Int, SchemaMigration>>).getOrPut(start) { TreeMap() }

        // A duplicate start/end pair is allowed but logged, and the newer migration replaces the
        // old one.
        if (migrations.containsKey(end)) {
            Log.w(
                "ROOM", "Overriding migration " +
                        "${migrations[end]} with $migration"
            )
        }

        migrations[end] = migration
    }

    fun withNegatedDelay(context: LayoutElement): LayoutElement {
        // A FixedElement is returned unchanged; any other element is wrapped with the delegate's
        // value negated, so a value of 5 becomes an offset of -5.
        if (context is FixedElement)
            return context

        return OffsetElement(-(delegate as OffsetSource).value(), context)
    }

    suspend fun waitForPending(): Any {
        // the first step always fails, so the state check below is never reached
        throw NullPointerException()
        if (!(delegate as StateCell).compareAndSet(
                CreationState.PENDING,
                CreationState.CREATING
            )
        )
            throw NullPointerException();

        return Unit;

    }

    fun onAudioSinkError(e: Exception) {
        // The error is always logged first; it is also posted to the renderer's event handler, but
        // only when a handler is set.
        Utils.logError(
            "MediaCodecAudioRenderer",
            "Audio sink error",
            e
        )
        val eventDispatcher = (delegate as AudioRenderer).eventDispatcher
        val handler: Handler? = eventDispatcher.handler
        if (handler != null) {
            // Posting instead of calling directly means the report runs on the handler's thread,
            // not the caller's.
            handler.post(AudioEventTask(eventDispatcher, e, 8))
        }

    }

    override fun setParameters(parameters: Bundle?) {
        (delegate as MediaCodec).setParameters(parameters)
    }

    override fun shutdown() {}

    override fun start() {}

    // in-place butterfly passes over every polynomial
    fun transformInPlace() {
        // Kind 12 holds ShortPoly elements and is changed in place; any other kind is treated as
        // IntPoly and transformed on a copy that then replaces the data.
        if (kind == 12) {
            val array = delegate as Array<ShortPoly>;
            for (i in array.indices) {
                val poly = array[i].data as ShortArray
                var len = 128
                var k = 1
                // len goes 128, 64, …, 2, which is seven passes; each block of 2*len entries takes
                // the next zeta, so k runs from 1 to 127 (1+2+…+64 blocks).
                while (len >= 2) {
                    var start = 0
                    while (start < 256) {
                        val zeta = CommonOps.nttZetas[k]
                        k++
                        var j = start
                        while (j < start + len) {
                            val current = poly[j]
                            // Each pair (j, j+len) becomes (a+t, a-t), where t is the reduced
                            // product of the upper entry and zeta; both results are truncated to
                            // Short.
                            val t = Utils.reduceProduct(poly[j + len] * zeta)
                            poly[j + len] =
                                (current - t).toShort()
                            poly[j] =
                                (current + t).toShort()
                            j++
                        }
                        start = j + len
                    }
                    len = len shr 1
                }
                // Coefficients are reduced once per polynomial, after all seven passes.
                array[i].reduce()
            }
        } else {
            val array = (delegate as Array<IntPoly>);
            for (i in array.indices) {
                val p = array[i].data as IntArray
                // The passes work on a copy, so p stays unchanged until the copy is stored back.
                val t: IntArray = IntPolyMath.copyOf(
                    p.size,
                    p
                )
                var k = 0
                var len = 128
                // len goes 128 down to 1, which is eight passes; k is increased before use, so
                // zetas are read from index 1 to 255 (1+2+…+128 blocks).
                while (len > 0) {
                    var start = 0
                    while (start < 256) {
                        k++
                        val zeta: Int = IntPolyMath.zetas[k]
                        var j = start
                        while (j < start + len) {
                            // The product is formed as a Long before reduceWide, so zeta times a
                            // coefficient cannot overflow Int.
                            val t2 = Reduction.reduceWide(
                                zeta.toLong() * t[j + len]
                            )
                            t[j + len] =
                                t[j] - t2
                            t[j] += t2
                            j++
                        }
                        start = j + len
                    }
                    len = len ushr 1
                }
                array[i].data = t
            }
        }
    }

    override fun toString(): String {
        when (kind) {
            // Kind 7 prints the short component name, and kind 13 lists each inner row separated
            // by a comma and newline; other kinds use the default string.
            7 -> return "ProviderMetadata{ componentName=" + (delegate as ComponentName).flattenToShortString() + " }"
            13 -> {
                val rows = delegate as Array<IntPoly>
                var s = "\n["
                for (i in rows.indices) {
                    s = s + "Inner Matrix " + i + " " + rows[i].toString()
                    if (i != rows.size - 1) {
                        s = s + ",\n"
                    }
                }
                return s + "]"
            }

            else -> return super.toString()
        }
    }

    override fun onCallResponse(call: RemoteCall, response: CallResponse) {
        (delegate as ResumableTask).resumeWith(response)
    }

    fun checkNotCreating() {
        val delegate = delegate as StateCell;
        // Sets the cell to CREATED in every case, then throws if the previous state was CREATING;
        // a previous PENDING or CREATED passes without error.
        if (delegate.getAndSet(CreationState.CREATED) === CreationState.CREATING) {
            throw NullPointerException();
        }
    }

    override fun onMenuItemSelected(c: MenuModel, item: MenuItem): Boolean {
        // Only kind 9 forwards the selection to the navigation view's listener; with no listener,
        // or for any other kind, the item is reported as not handled.
        if (kind == 9) {
            val listener: NavigationItemListener
            listener = (delegate as NavigationView).x ?: return false;
            return listener.onNavigationItemSelected(item)

        }
        return false;
    }

    override fun onMenuModeChange(c: MenuModel) {
        when (kind) {
            9 -> {}
            else -> {
                (delegate as Toolbar).apply {
                    val presenter: OverflowPresenter? = a.K
                    // Menu contributors prepare the menu only when there is no overflow presenter
                    // or its overflow is not showing.
                    if (presenter == null || !presenter.isOverflowShowing()) {
                        for (listener in C0.b as CopyOnWriteArrayList<MenuContributor>) {
                            listener.onPrepareMenu(c);
                        }
                    }

                    // This extra callback, if set, is notified whether or not the contributors
                    // ran.
                    x2?.onMenuModeChange(c);
                }
            }
        }
    }

        companion object {

        /**
         * Unpack and deserialize 12-bit coefficients into a `va` in-place.
         *
         * Every three input bytes hold two coefficients; a coefficient of 3329 or
         * more is skipped.
         *
         * Decoding stops early when fewer than three input bytes remain.
         *
         * @param va the `va` buffer for the result.
         * @param coeffStart the start index to write coefficients into.
         * @param numCoeffs the max number of coefficients to read in total.
         * @param bytes the buffer with the 12-bit serialized coefficients.
         * @param bytesAvailable the number of bytes available to read from.
         * @return the number of coefficients read.
         */
        @JvmStatic
        fun unpack12BitSamples(
            va: ShortPoly,
            coeffStart: Int,
            numCoeffs: Int,
            bytes: ByteArray,
            bytesAvailable: Int
        ): Int {
            var коэффициентов = 0

            var i = 0
            while (коэффициентов < numCoeffs) {

                if (i + 3 > bytesAvailable) break

                val коэффициент = (bytes[i].toInt() and 0xFF).toShort()
                val коэффициент1 = (bytes[i + 1].toInt() and 0xFF).toShort()
                // For bytes b0, b1 and b2, coeff = b0 | (b1 & 0x0F) << 8 and coeff2 = b2 << 4 | b1
                // >> 4; for example, 0x01, 0x23, 0x45 give 0x301 and 0x452.
                val coeff = ((коэффициент.toInt() or (коэффициент1.toInt() shl 8)) and 0xFFF).toShort()
                val coeff2 = ((((bytes[i + 2].toInt() and 0xFF).toShort().toInt() shl 4) or (коэффициент1.toInt() shr 4)) and 0xFFF).toShort()
                if (coeff < 3329) {
                    (va.data as ShortArray)[coeffStart + коэффициентов] = coeff
                    коэффициентов++
                }

                // The second value is stored only while room remains, so numCoeffs is never
                // exceeded, even in the middle of a group.
                if (коэффициентов < numCoeffs && coeff2 < 3329) {
                    (va.data as ShortArray)[coeffStart + коэффициентов] = coeff2
                    коэффициентов++
                }

                i += 3
            }

            // Can be less than numCoeffs when the input runs out before enough values were
            // accepted.
            return коэффициентов
        }
    }

    // Creates size ShortPoly elements and sets kind 12, the layout used by the first branch of
    // transformInPlace and by the 12-bit packing.
    constructor(size: Int) {
        kind = 12
        delegate = Array(size) {
            ShortPoly(14)
        }
    }

    // Kind 13 holds one IntPoly per params.size, matching the multi-row branch of toString.
    constructor(params: MatrixParams) {
        kind = 13
        val count = params.size
        delegate = Array(count) {
            IntPoly(params, 0.toByte())
        }
    }

    fun pack12BitSamples(ciphertextBytes: ByteArray) {
        for ((i, p) in (delegate as Array<ShortPoly>).withIndex()) {

            // Each polynomial fills 384 bytes: 256 coefficients at 12 bits each.
            val ciphertextOffset : Int = i * 384;

            val coefficients = (p.data as ShortArray)


            // bring every coefficient into [0, 3329)
            for (j in 0 until 256) {
                // Subtracts 3329 and adds it back when the result is negative, because shr 15 of a
                // negative Short is -1 and -1 and 0xd01 is 3329. For example, 100 becomes -3229
                // and then 100, while 3400 becomes 71; this holds for inputs below 6658.
                val s = (coefficients[j] - 3329).toShort()
                coefficients[j] = (s + ((s.toInt() shr 15) and 0xd01)).toShort()
            }

            for (j in 0 until 128) {

                val a = coefficients[j * 2]
                val b = coefficients[j * 2 + 1]
                val offset = j * 3 + ciphertextOffset;

                // Two coefficients share three bytes, mirroring unpack12BitSamples: the low 8 bits
                // of a, then a's top 4 bits under b's low 4 bits, then b's top 8 bits.
                ciphertextBytes[offset] = a.toByte()
                ciphertextBytes[offset + 1] =
                    ((a.toInt() shr 8) or (b.toInt() shl 4)).toByte()
                ciphertextBytes[offset + 2] = (b.toInt() shr 4).toByte()
            }
        }
    }

        constructor(id : String?, address: String?, port : String?, ttl : Long?, used: ArrayList<*>?) {
            kind = 24
            // ttl is in seconds and becomes an absolute millisecond deadline from now; for
            // example, ttl 60 expires a minute later, and a null ttl means no expiry. address,
            // port and used are not stored.
            val expiresAt: Long? = if (ttl == null) null else ttl * 1000L + System.currentTimeMillis()
            val expiry = if (expiresAt != null) Date(expiresAt) else null
            delegate = ExpiringValue(id, expiry)
        }

    constructor(source : StateOwner) {
        kind = 21
        // Starts in PENDING, the state that checkNotCreating and waitForPending test against.
        delegate = AtomicCells.cellOf(CreationState.PENDING)
    }

}
