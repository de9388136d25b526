/*
 * One class implements many unrelated interfaces. Each constructor fixes an integer kind and
 * stores an untyped target, and most methods cast target to the one type they need, so a method
 * only works on an instance built by the matching constructor and otherwise throws
 * ClassCastException. KyberPoly arrays from the (size, type) constructor with type 11 feed
 * transformPolynomials and pack12BitSamples. DilithiumPoly arrays from the LatticeParams
 * constructor feed the transform and toString. The ParsableBytes window from the (Int, Byte)
 * constructor drives decodeFrames, and the remaining methods act on views, layout managers,
 * receivers or DER values passed in as target.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.navigation.NavigationView
import java.io.ByteArrayInputStream
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.security.NoSuchProviderException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/** Holder whose behaviour depends on [kind]; [target] is the object it works on. */
class MultiTypeHolder : LayoutBoundsCallback, BarcodeEncoder, FailureCloser, ViewCommand, InstallDiagnostics,
    EncodedWriter, FlingTarget, InsetsListener, SuccessListener, ScrollFactorSource, ChildLookup,
    ResultReporter, StreamWriter {

    /**
     * Only toString and transformPolynomials read it: 12 selects the matrix string, and 11 selects
     * the KyberPoly branch of the transform.
     */
    val kind: Int
    /**
     * Untyped state that each method casts for itself; it stays null after the (Int, Byte)
     * constructor with type 2.
     */
    var target: Any? = null

    /**
     * Stores the given object as target unchanged under whatever kind the caller picks.
     */
    constructor(context: Any?, kind: Int) {
        this.kind = kind
        this.target = context
    }

    /**
     * Type 2 leaves target null; 25, 21 and 23 get their own helpers, and any other type gets
     * ParsableBytes(10), the window decodeFrames expects.
     */
    constructor(type: Int, marker: Byte) {
        kind = type
        if (type == 2) return
        target = when (type) {
            25 -> Ean13Encoder(0)
            21 -> IndexedTable(9)
            23 -> LazyHolder(DeferredInit(this, 12))
            else -> ParsableBytes(10)
        }
    }

    /**
     * rootKey is not stored; target becomes a new KeyNode wrapping context.
     */
    constructor(rootKey: String, context: KeyNode) {
        kind = 18
        target = KeyNode(context, 19)
    }

    /**
     * The marker file lives in the no-backup directory, which is excluded from backup, so a
     * missing file with non-empty preferences means the preferences came back from a restore and
     * are wiped.
     */
    constructor(context: Context) {
        kind = 20
        val sharedPrefs: SharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", 0)
        target = sharedPrefs
        val noBackupFile = File(context.noBackupFilesDir, "com.google.android.gms.appid-no-backup")
        // An existing marker means this install already ran the check, so the preferences are
        // kept.
        if (noBackupFile.exists()) return
        try {
            // createNewFile returns false if the file appeared in the meantime, in which case
            // nothing is cleared.
            if (!noBackupFile.createNewFile()) return
            // Both the read and the clear lock this holder; commit writes synchronously before the
            // constructor returns.
            val empty = synchronized(this) {
                sharedPrefs.all.isEmpty()
            }
            if (empty) return
            Log.i("FirebaseMessaging", "App restored, clearing state")
            synchronized (this) {
                sharedPrefs.edit().clear().commit()
            }
            return
        }catch (e: IOException) {
            if (Log.isLoggable("FirebaseMessaging", 3)) {
                Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.message)
            }
            return
        }
    }

    /**
     * Builds one DilithiumPoly per unit of params.dimension, giving the kind 12 array.
     */
    constructor(params: LatticeParams) {
        kind = 12
        val count = params.dimension
        target = Array(count) {
            DilithiumPoly(params)
        }
    }

    constructor(context: Backend, config: BackendConfig, rootKey: KeyScope) {
        kind = 26
        target = context
        LazyHolder(DeferredSetup(this, 29))
    }

    /**
     * Type 11 gets size KyberPoly objects, each built with 12; any other type wraps a zero-filled
     * IntArray of length size.
     */
    constructor(size: Int, type: Int) {
        kind = type
        target = when (type) {
            11 -> Array(size) { KyberPoly(12) }
            else -> IntArrayBox.of(IntArray(size))
        }
    }

    companion object {
        /** Reads pairs of 12-bit values from three bytes each, keeping only those below 3329. */
        @JvmStatic
        fun unpack12BitSamples(poly: KyberPoly, offset: Int, numSamples: Int, bytes: ByteArray, endByte: Int): Int {
            // Returns the count of samples written to poly.coeffs[offset + i], which is below
            // numSamples when the groups run out before endByte; currentByte counts from the start
            // of bytes.
            var currentByte = 0
            var i = 0
            while (i < numSamples) {
                val next = currentByte + 3
                // Stops when a whole three-byte group would pass endByte; for example, endByte 7
                // allows groups at 0 and 3 but not at 6.
                if (next > endByte) {
                    break
                }

                val v1 = (bytes[currentByte].toInt() and 0xFF).toShort()
                val v2 = (bytes[currentByte + 1].toInt() and 0xFF).toShort()

                // First value is byte 0 plus the low nibble of byte 1 as bits 8 to 11; bytes 0x01
                // and 0x23 give 0x301, which is 769.
                val v1_12bit = ((v1.toInt() or (v2.toInt() shl 8)) and 0xFFF).toShort()
                currentByte += 2

                val v3 = (bytes[currentByte].toInt() and 0xFF).toShort()
                // Second value is byte 2 shifted up four plus the high nibble of byte 1; with 0x23
                // and 0x45 that is 0x452, which is 1106.
                val v2_12bit = (((v3.toInt() shl 4) or (v2.toInt() shr 4)) and 0xFFF).toShort()

                // A group adds zero, one or two samples, and the second check on i keeps the count
                // from passing numSamples.
                if (v1_12bit < 3329) {
                    (poly.coeffs as ShortArray)[offset + i] = v1_12bit
                    i++
                }
                if (i < numSamples && v2_12bit < 3329) {
                    (poly.coeffs as ShortArray)[offset + i] = v2_12bit
                    i++
                }

                // Jumps to the next group, since only two of the three bytes were stepped over
                // above.
                currentByte = next
            }
            return i
        }
    }

    /** Peeks ID3 tags at the start of the input, decoding the first one, and then skips to the audio sync. */
    fun decodeFrames(input: PeekableInput, predicate: FramePredicate, maxSkip: Int): TagMetadata? {
        // Holds the header window in its data array, read and slid in place.
        val buffer = target as ParsableBytes
        // Total length of all ID3 tags found, used to leave the peek position just after them when
        // the scan ends.
        var peekedBytes = 0
        var ret: TagMetadata? = null
        while (true) {
            var skipped = 0
            while (true) {
                // After a miss the window slides one byte per step; when blockStart wraps back to
                // 0, bytes 10 to 18 move to the front so nine of the ten bytes are already in
                // place.
                val blockStart = skipped % 10
                val blockEnd = blockStart + 10
                if (blockStart == 0 && skipped != 0) {
                    val data = buffer.data
                    System.arraycopy(data, 10, data, 0, 9)
                }
                // The first probe peeks ten bytes and each later one peeks a single byte at the
                // window's end; for example, skipped 3 peeks into index 12.
                val readLength = if (skipped == 0) 10 else 1

                try {
                    input.peekFully(blockEnd - readLength, readLength, buffer.data)
                } catch (e: EOFException) {
                    input.resetPeekPosition()
                    input.advancePeekPosition(peekedBytes)
                    return ret
                }

                buffer.setPosition(blockStart)
                buffer.setLimit(blockEnd)

                if (buffer.bytesLeft() < 3) {
                    ErrorLogger.reportRange(buffer.position, buffer.limit)
                    return null
                }

                val tag = buffer.readUnsignedInt24()
                // Rewinds over the three marker bytes so headerStart points at the marker again.
                buffer.position -= 3
                val headerStart = buffer.position

                // 0x494433 is the "ID3" tag marker
                if (tag == 4801587) {
                    // Being back at the marker, skipping six bytes reaches the four size bytes.
                    // Each size byte adds seven bits, so 00 00 02 01 gives 257 and a frameLength
                    // of 267.
                    buffer.skipBytes(6)
                    val tagLength = buffer.readSynchSafeInt()
                    val frameLength = tagLength + 10
                    // Only the first tag is decoded: its ten header bytes are copied from the
                    // window and its body is peeked right behind them. Later tags are only skipped
                    // over.
                    if (ret == null) {
                        val tagData = ByteArray(frameLength)
                        System.arraycopy(buffer.data, headerStart, tagData, 0, 10)
                        input.peekFully(10, tagLength, tagData)
                        ret = Id3Decoder(predicate).decode(frameLength, tagData)
                    } else {
                        input.advancePeekPosition(tagLength)
                    }
                    peekedBytes += frameLength
                    // Returns to the outer loop with skipped reset to 0, to look for another tag
                    // right after this one.
                    break
                }
                // A word that is neither a tag nor a valid frame header counts as one skipped
                // byte, and the scan gives up once more than maxSkip bytes are skipped.
                if (MpegAudioHeader.frameSize(buffer.readInt()) == -1) {
                    if (skipped == 0) {
                        // The first miss grows the buffer to 20 bytes so the ten-byte window can
                        // slide up to nine places before wrapping.
                        buffer.ensureCapacity(20)
                    }
                    if (++skipped <= maxSkip) {
                        continue
                    }
                }
                // Reached on a valid audio header or after too many skips, leaving the peek
                // position just past the tags.
                input.resetPeekPosition()
                input.advancePeekPosition(peekedBytes)
                return ret
            }
        }
    }

    fun animateMove(g1: RecyclerView.ViewHolder, y1: ItemBounds, y2: ItemBounds?) {
        val recyclerView = target as RecyclerView
        // Pulls the holder out of the scrap list and keeps it attached and non-recyclable while it
        // animates.
        recyclerView.mRecycler.unscrapView(g1)
        recyclerView.addAnimatingView(g1)
        g1.setIsRecyclable(false)
        val animator = recyclerView.mItemAnimator as ItemAnimatorImpl
        val fromLeft = y1.left
        val fromTop = y1.top
        val view = g1.itemView

        // Without final bounds, the view's current position is the destination.
        val toLeft = if (y2 == null) view.left else y2.left
        val toTop = if (y2 == null) view.top else y2.top
        val move: Boolean
        // Only a holder that is not removed and whose top-left changed is laid out at the
        // destination and moved; any other is queued as a pending removal.
        if (!g1.isRemoved && (fromLeft != toLeft || fromTop != toTop)) {
            view.layout(toLeft, toTop, view.width + toLeft, view.height + toTop)
            move = animator.animateMove(g1, fromLeft, fromTop, toLeft, toTop)
        } else {
            animator.resetAnimation(g1)
            animator.pendingRemovals.add(g1)
            move = true
        }
        // The runner is posted only when something was scheduled, and the removal branch always
        // counts as scheduled.
        if (move) {
            recyclerView.postAnimationRunner()
        }
    }

    fun animateChange(g1: RecyclerView.ViewHolder, y1: ItemBounds?, y2: ItemBounds) {
        val recyclerView = target as RecyclerView
        g1.setIsRecyclable(false)
        val animator = recyclerView.mItemAnimator as ItemAnimatorImpl
        val scheduled: Boolean
        // A move needs both bounds and a changed top-left; otherwise the view starts fully
        // transparent and is queued as a pending addition.
        if (y1 != null && (y1.left != y2.left || y1.top != y2.top)) {
            scheduled = animator.animateMove(g1, y1.left, y1.top, y2.left, y2.top)
        } else {
            animator.resetAnimation(g1)
            g1.itemView.apply {
                setAlpha(0.0f)
            }
            animator.pendingAdditions.add(g1)
            scheduled = true
        }
        if (scheduled) {
            recyclerView.postAnimationRunner()
        }
    }

    override fun onSuccess(o: Any?) {
    }

    fun parseCertificate(certHolder: CertificateHolder): X509Certificate {
        try {
            // Re-encodes the structure and parses it with the X.509 factory. I/O and provider
            // failures are wrapped with the cause kept in underlying, while a CertificateException
            // passes through to the caller.
            return CertificateFactory.getInstance("X.509")
                .generateCertificate(ByteArrayInputStream(certHolder.structure.getEncoded())) as X509Certificate
        }
        catch (e: IOException) {
            val te = CertificateParsingError("exception parsing certificate: ${e.message}")
            te.underlying = e
            throw te
        }
        catch (e: NoSuchProviderException) {
            val te = ProviderMissingError("cannot find required provider:" + e.message)
            te.underlying = e
            throw te
        }
    }

    override fun goToPreviousPage(view: View): Boolean {
        val pager = view as ViewPager2
        val accessibility = target as PageAccessibility
        // The index comes from the view passed in, but the change goes to the accessibility
        // target's pager and only while user input is enabled; true is returned either way.
        val previousItem = pager.currentItem - 1
        val hostPager = accessibility.viewPager as ViewPager2
        if (hostPager.isUserInputEnabled) {
            hostPager.setCurrentItem(previousItem)
        }
        return true
    }

    override fun getLeftOffset(view: View): Int {
        val layoutParams = view.layoutParams as RecyclerLayoutParams
        // Counts the left margin as part of the child's decorated extent; getRightOffset adds the
        // right margin the same way.
        return (target as RecyclerView.LayoutManager).getDecoratedLeft(view) - layoutParams.leftMargin
    }

    override fun getRightOffset(view: View): Int {
        val layoutParams = view.layoutParams as RecyclerLayoutParams
        return (target as RecyclerView.LayoutManager).getDecoratedRight(view) + layoutParams.rightMargin
    }

    override fun getPaddingStart(): Int {
        return (target as RecyclerView.LayoutManager).paddingLeft
    }

    override fun getContentWidth(): Int {
        return (target as RecyclerView.LayoutManager).let {
            // The end of the usable range is the width minus the right padding, pairing with
            // getPaddingStart.
            it.width - it.paddingRight
        }
    }

    override fun writeDerContent(stream: OutputStream) {
        val encodable = target as DerEncodable
        // A sequence writes each element's full DER encoding back to back, without the sequence's
        // own tag and length.
        if (encodable is DerSequence) {
            for (element in DerSequence.elementsOf(encodable)) {
                stream.write((element as DerEncodable).toPrimitive().encodedAs("DER"))
            }
            return
        }
        // Skip the tag byte and the length octets, writing only the contents
        val src = encodable.toPrimitive().encodedAs("DER")
        var len = 1
        // In the long form the low 7 bits of the first length byte count the length bytes that
        // follow, so len + 1 is where the contents begin for short and long length forms.
        if ((src[1].toInt() and 0xFF) > 127) len += src[1].toInt() and 0x7F
        // For example, with 0x04 0x81 as the first bytes, len becomes 2 and the contents start at
        // index 3; with a short length such as 0x05 they start at index 2.
        stream.write(src, len + 1, src.size - len - 1)
    }

    override fun onInstallResult(resultCode: Int, throwable: Any?) {
        // Codes not listed, such as 9, leave the message empty.
        var diagnosticsMessage = ""
        when (resultCode) {
            1 -> {
                diagnosticsMessage = "RESULT_INSTALL_SUCCESS"
            }
            5 -> {
                diagnosticsMessage = "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            }
            2 -> {
                diagnosticsMessage = "RESULT_ALREADY_INSTALLED"
            }
            3 -> {
                diagnosticsMessage = "RESULT_UNSUPPORTED_ART_VERSION"
            }
            4 -> {
                diagnosticsMessage = "RESULT_NOT_WRITABLE"
            }
            6 -> {
                diagnosticsMessage = "RESULT_BASELINE_PROFILE_NOT_FOUND"
            }
            7 -> {
                diagnosticsMessage = "RESULT_IO_EXCEPTION"
            }
            8 -> {
                diagnosticsMessage = "RESULT_PARSE_EXCEPTION"
            }
            10 -> {
                diagnosticsMessage = "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            }
            11 -> {
                diagnosticsMessage = "RESULT_DELETE_SKIP_FILE_SUCCESS"
            }
        }
        run {
            // Codes 6, 7 and 8 log as errors with the throwable, and others log at debug level; in
            // every case the code is set on the receiver.
            if (resultCode == 7 || resultCode == 8 || resultCode == 6) {
                Log.e("ProfileInstaller", diagnosticsMessage, throwable as Throwable?)
            } else {
                Log.d("ProfileInstaller", diagnosticsMessage)
            }
            (target as ProfileInstallReceiver).setResultCode(resultCode)
        }
    }

    override fun onApplyWindowInsets(view: View, ex: WindowInsetsData): WindowInsetsData {
        (target as NavigationView).let {
            // The rect is created on first use, then holds the latest system insets.
            if (it.insets == null) {
                it.insets = Rect()
            }
            val impl = ex.impl
            it.insets!!.set(ex.systemLeft(), ex.systemTop(), ex.systemRight(), ex.systemBottom())

            val presenter = it.presenter
            val top = ex.systemTop()
            // Menu top padding follows the status-bar inset only when the header has no children
            // and the menu sits behind the status bar; otherwise it is zero.
            if (presenter.topPadding != top) {
                presenter.topPadding = top
                val topPadding =
                    if (presenter.headerLayout.childCount > 0 || !presenter.behindStatusBar) 0 else presenter.topPadding
                presenter.menuView.setPadding(0, topPadding, 0, presenter.menuView.paddingBottom)
            }
            // Bottom padding tracks the bottom system inset on every call, even when the top is
            // unchanged.
            presenter.menuView.setPadding(0, presenter.menuView.paddingTop, 0, ex.systemBottom())
            ViewInsets.dispatchApplyWindowInsets(presenter.headerLayout, ex)

            // Drawing is skipped when there are no system insets or no foreground to paint.
            it.setWillNotDraw(impl.systemWindowInsets() == InsetValues.NONE || it.insetForeground == null)
            it.postInvalidateOnAnimation()

            // The returned insets have the system window part consumed.
            return impl.consumeSystemWindowInsets()
        }
    }

    override fun onDiagnosticCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Typed Nothing, so it never returns normally: it either keeps suspending or throws.
     */
    suspend fun runSuspending(ef: EventCollector): Nothing = (target as EventSource).collect(ef)

    override fun getScrollFactor(): Float {
        // Returns the view's vertical scroll factor with its sign flipped.
        return -(target as NestedScrollView).verticalScrollFactorCompat
    }

    override fun encode(source: String, format: BarcodeFormat, width: Int, height: Int): BitMatrix? {
        if (format != BarcodeFormat.UPC_A) {
            ErrorLogger.reportUnexpected(
                format,
                "Can only encode UPC-A, but got "
            )
            return null
        }

        // UPC-A is delegated to the EAN-13 encoder from the type 25 constructor by prefixing 0, so
        // 12 digits become 13 starting with 0; other formats are reported and give null.
        val paddedContents = Strings.concat("0", source)

        return (target as Ean13Encoder).encode(paddedContents, BarcodeFormat.EAN_13, width, height)
    }

    override fun fling(f1: Float): Boolean {
        // A zero velocity does nothing and returns false; otherwise any running scroller animation
        // is aborted first, and the velocity is truncated to Int.
        if (f1.toFloat() == 0.toFloat()) return false
        stopFling()
        (target as NestedScrollView).fling(f1.toInt())
        return true
    }

    override fun stopFling() {
        (target as NestedScrollView).mScroller.abortAnimation()
    }

    override fun toString(): String {
        when (kind) {
            // Kind 12 lists each polynomial as Inner Matrix with its index, separated by a comma
            // and a newline, inside brackets after a leading newline. Every other kind uses the
            // default form.
            12 -> {
                (target as Array<DilithiumPoly>).let {
                    var s = "\n["
                    it.forEachIndexed { i, v ->
                        s = s + "Inner Matrix " + i + " " + v.toString()
                        if (i != it.size - 1)
                            s += ",\n"
                    }
                    s += "]"
                    return s
                }
            }
            else -> {
                return super.toString()
            }
        }
    }

    override fun closeOnError(e1: Throwable?) {
        (target as CloseableSource).close()
    }

    override fun getChildAt(i: Int): View? {
        return (target as RecyclerView.LayoutManager).getChildAt(i)
    }

    /** Applies the forward number-theoretic transform to every polynomial held in [target]. */
    fun transformPolynomials() {
        // The KyberPoly branch transforms the 16-bit coefficients in place, and every other kind
        // is treated as a DilithiumPoly array.
        if (kind == 11) {
            var p = 0
            while (p < (target as Array<KyberPoly>).size) {
                val poly = (target as Array<KyberPoly>)[p]
                val coeffs = poly.coeffs as ShortArray
                // Seven layers, with k halving from 128 to 2 over blocks of 2k, use 127 zetas from
                // index 1 onward.
                var len = 1
                var k = 128
                while (k >= 2) {
                    var start = 0
                    while (start < 256) {
                        val zeta = KyberNtt.zetas[len++]
                        var j = start
                        while (j < start + k) {
                            val t = coeffs[j]
                            // Each butterfly multiplies the upper value by zeta with Montgomery
                            // reduction and sets the pair to t + u and t - u, cut to Short.
                            val u = KyberReduce.montgomeryReduce(coeffs[j + k] * zeta)
                            coeffs[j + k] = (t - u).toShort()
                            coeffs[j] = (t + u).toShort()
                            j++
                        }
                        // j is start + k here, so the next block begins 2k after this one.
                        start = j + k
                    }
                    k = k shr 1
                }
                // Reduction runs once per polynomial, after all seven layers.
                poly.reduce()
                p++
            }
        } else {
            var p = 0
            while (p < (target as Array<DilithiumPoly>).size) {
                val poly = (target as Array<DilithiumPoly>)[p]
                val source = poly.coeffs as IntArray
                // Works on a copy and swaps it in at the end, so poly.coeffs changes only after
                // the full transform.
                val polypointer: IntArray = SupportHelpers.copyInts(source.size, source)
                var len = 0
                // Eight layers, with k from 128 down to 1; the pre-increment reads zetas 1 to 255.
                var k = 128
                while (k > 0) {
                    var start = 0
                    while (start < 256) {
                        val zeta: Int = DilithiumNtt.zetas[++len]
                        var j = start
                        while (j < start + k) {
                            // The product is computed in Long because zeta times a coefficient can
                            // overflow Int before reduction.
                            val temp: Int = DilithiumReduce.montgomeryReduce(zeta.toLong() * polypointer[j + k])
                            polypointer[j + k] = polypointer[j] - temp
                            polypointer[j] += temp
                            j++
                        }
                        start = j + k
                    }
                    k = k ushr 1
                }
                poly.coeffs = polypointer
                p++
            }
        }
    }

    /** Writes each polynomial as 12-bit values, two per three bytes, 384 bytes per polynomial. */
    fun pack12BitSamples(bytes: ByteArray) {
        // Polynomial i fills bytes from i * 384, so bytes needs 384 bytes per polynomial. The
        // coefficients are changed in place and keep the reduced values afterwards.
        for (i in (target as Array<KyberPoly>).indices) {
            val poly = (target as Array<KyberPoly>)[i]
            val byteOffset = i * 384
            val coeffs = poly.coeffs as ShortArray

            // Subtract 3329, adding it back where the result went negative
            for (j in 0 until 256) {
                val t = (coeffs[j] - 3329).toShort()
                // 0xd01 is 3329, and t shr 15 is -1 only for negative t: 3000 becomes -329 and
                // then 3000 again, while 3400 becomes 71.
                coeffs[j] = (t + (t.toInt() shr 15 and 0xd01)).toShort()
            }

            // Now pack into bytes
            for (j in 0 until 128) {
                val t0 = coeffs[2 * j]
                val t1 = coeffs[2 * j + 1]
                val index = j * 3 + byteOffset

                // Low 8 bits of t0, then the high 4 bits of t0 with the low 4 of t1, then the high
                // 8 of t1. t0 769 and t1 1106 give 0x01 0x23 0x45, which unpack12BitSamples reads
                // back.
                bytes[index] = t0.toByte()
                bytes[index + 1] = ((t0.toInt() shr 8) or (t1.toInt() shl 4)).toByte()
                bytes[index + 2] = (t1.toInt() shr 4).toByte()
            }
        }
    }

}
