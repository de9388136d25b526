/*
 * Gathers unrelated static helpers on an abstract base whose only instance state is the integer
 * mode that toString checks. The largest group works on unsigned 32-bit limb arrays, least
 * significant limb first. Seven-limb add, subtract, multiply and square produce raw results, and
 * reduceWide folds a sixteen-limb product into eight limbs. addCarryLimb, incrementLimbs and
 * subtractModP then apply one fixed limb pattern to bring results back into range. Other helpers
 * cache device traits in static Boolean fields on first call, which nothing in this class resets,
 * and the rest build coroutine contexts, check listener arguments, escape bytes and encode query
 * strings.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.media.ImageWriter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbcr;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbnx;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.Executor;

public abstract class AlignmentHelper {
    /**
     * Read only by toString, where 13 is the single value with special handling.
     */
    public final int mode;
    public static final String[] adAndPurchaseEventList;
    public static Boolean cachedFlagB;
    public static final String[] adImpressionEventNames;
    public static Boolean cachedFlagD;
    public static Boolean cachedSw600Screen;
    public static Boolean cachedFlagF;
    public static Boolean cachedFlagH;
    public static Boolean cachedTelevision;
    public static final Object sharedLock;
    public static final String[] reservedEventNames;
    public static Boolean cachedTablet;
    public static final String[] ecommerceEventNames;
    public static final String[] adAndPurchaseEventNames;
    public static final String[] adImpressionEventList;
    public static final String[] reservedParamPrefixes;
    public static final int[] lowLimbMask;
    public static final int[] reductionCoefficients;
    public static final Object emptySlotMarker;

    static {
        adImpressionEventNames = new String[] {"ad_impression"};
        adAndPurchaseEventNames = new String[] {"ad_impression", "in_app_purchase"};
        // Thirty-three event names; reservedParamPrefixes has the same length, and its four
        // app_store entries sit at the same indexes, 9 to 12, so the two arrays line up position
        // by position there.
        reservedEventNames = new String[] {"ad_activeview", "ad_click", "ad_exposure", "ad_query", "ad_reward", "adunit_exposure", "app_clear_data", "app_exception", "app_remove", "app_store_refund", "app_store_subscription_cancel", "app_store_subscription_convert", "app_store_subscription_renew", "app_upgrade", "app_update", "ga_campaign", "error", "first_open", "first_visit", "in_app_purchase", "notification_dismiss", "notification_foreground", "notification_open", "notification_receive", "os_update", "session_start", "session_start_with_rollout", "user_engagement", "ad_impression", "screen_view", "ga_extra_parameter", "app_background", "firebase_campaign"};
        // Same content as adImpressionEventNames but a separate array object, so changing an
        // element of one does not affect the other.
        adImpressionEventList = new String[] {"ad_impression"};
        adAndPurchaseEventList = new String[] {"ad_impression", "in_app_purchase"};
        // Mostly short underscore codes; "_cmp" appears twice, at indexes 15 and 32, the positions
        // of the two campaign names in reservedEventNames.
        reservedParamPrefixes = new String[] {"_aa", "_ac", "_xa", "_aq", "_ar", "_xu", "_cd", "_ae", "_ui", "app_store_refund", "app_store_subscription_cancel", "app_store_subscription_convert", "app_store_subscription_renew", "_ug", "_au", "_cmp", "_err", "_f", "_v", "_iap", "_nd", "_nf", "_no", "_nr", "_ou", "_s", "_ssr", "_e", "_ai", "_vs", "_ep", "_ab", "_cmp"};
        ecommerceEventNames = new String[] {"purchase", "refund", "add_payment_info", "add_shipping_info", "add_to_cart", "add_to_wishlist", "begin_checkout", "remove_from_cart", "select_item", "select_promotion", "view_cart", "view_item", "view_item_list", "view_promotion", "ecommerce_purchase", "purchase_refund", "set_checkout_option", "checkout_progress", "select_content", "view_search_results"};
        sharedLock = new Object();
        // Eight-limb threshold passed to ByteConverter.isGreaterOrEqualLimbs by reduceAndStore and
        // addCarryLimb; limbs are read as unsigned, so -1 is 0xFFFFFFFF and -2 is 0xFFFFFFFE.
        lowLimbMask = new int[] {-1, -1, 0, -1, -1, -1, -1, -2};
        reductionCoefficients = new int[] {1, 0, -2, 1, 1, -2, 0, 2, -2, -3, 3, -2, -1, -1, 0, -2};
        // Sentinel matched by identity in compactArrayStore; a value slot holding this exact
        // object counts as empty.
        emptySlotMarker = new Object();
    }

    /**
     * Stores mode 9 whatever isSlot holds, so toString on such an instance falls back to
     * Object.toString.
     */
    public AlignmentHelper(boolean isSlot) {
        this.mode = 9;
    }

    public AlignmentHelper(int mode) {
        this.mode = mode;
    }

    /**
     * Builds the text from the prefix, the mode and a closing parenthesis through Utils.concat,
     * reading no instance state.
     */
    public static String operatingModeToString(int mode) {
        return Utils.concat("OperatingMode(mode=", mode, ')');
    }

    public abstract String describeAlignment();

    public abstract int clampHorizontal(View child, int xMove, int xRemembered);

    public abstract int clampVertical(View child, int yMove);

    public DefaultHelper createHelper() {
        return new DefaultHelper();
    }

    public abstract boolean isAligned();

    public abstract void setHorizontalEnabled(boolean enabled);

    public abstract void setVerticalEnabled(boolean enabled);

    public abstract String formatSignature(MethodInfo methodInfo);

    /**
     * The default keeps newState and ignores oldState; a subclass can override this to combine the
     * two.
     */
    public int passThrough(int newState, int oldState) {
        return newState;
    }

    public static boolean isSamsungWithExtraCrop() {
        // The manufacturer field is checked first and the brand only as a fallback; either one
        // matching the hard-coded name case-insensitively is enough to go on to the model lookup.
        String manufacturer = Build.MANUFACTURER;
        // getClass() here only forces a NullPointerException if the build field is null.
        manufacturer.getClass();
        if (!manufacturer.equalsIgnoreCase("Samsung")) {
            manufacturer = Build.BRAND;
            manufacturer.getClass();
            if (!manufacturer.equalsIgnoreCase("Samsung")) {
                return false;
            }
        }
        LinkedHashMap extraCroppingQuirkDevices = ExtraCroppingQuirk.a;
        manufacturer = Build.MODEL;
        manufacturer.getClass();
        // Locale.ROOT keeps the upper-casing independent of the device language, so a model name
        // containing an "i" is not turned into a dotted capital under a Turkish locale.
        manufacturer = manufacturer.toUpperCase(Locale.ROOT);
        manufacturer.getClass();
        if (!extraCroppingQuirkDevices.containsKey(manufacturer)) {
            return false;
        }
        manufacturer = Build.MODEL.toUpperCase(Locale.ROOT);
        manufacturer.getClass();
        Range deviceRange = (Range)extraCroppingQuirkDevices.get(manufacturer);
        // A model mapped to a null range counts as affected on every SDK level and returns true;
        // otherwise only SDK_INT values inside the range count.
        if (deviceRange != null) return deviceRange.contains(Build.VERSION.SDK_INT);
        return true;
    }

    public static boolean isSw600Screen(Resources resources) {
        if (resources == null) {
            return false;
        }
        // Computed once from the first non-null Resources and reused afterwards, even if a later
        // call passes resources with a different configuration.
        if (cachedSw600Screen == null) {
            Configuration configuration = resources.getConfiguration();
            // screen size class at most LARGE, but smallest width of at least 600dp
            cachedSw600Screen = (configuration.screenLayout & 0xf) <= 3 && configuration.smallestScreenWidthDp >= 600;
        }
        return cachedSw600Screen;
    }

    public static boolean isTablet(Context context) {
        Resources resources = context.getResources();
        if (resources == null) {
            return false;
        }
        if (cachedTablet == null) {
            // A size class above 3, the extra-large bucket, is enough on its own; otherwise the
            // sw600 test decides, and it may reuse its own cached answer.
            cachedTablet = (resources.getConfiguration().screenLayout & 0xf) > 3 || isSw600Screen(resources);
        }
        return cachedTablet;
    }

    public static boolean isTelevision(Context context) {
        // The PackageManager is fetched on every call, but the three feature queries run only
        // until cachedTelevision is set; any one feature being present marks the device as a
        // television.
        PackageManager packageManager = context.getPackageManager();
        if (cachedTelevision == null) {
            cachedTelevision = packageManager.hasSystemFeature("com.google.android.tv")
                    || packageManager.hasSystemFeature("android.hardware.type.television")
                    || packageManager.hasSystemFeature("android.software.leanback");
        }
        return cachedTelevision;
    }

    /**
     * Adds two seven-limb unsigned numbers into result and returns the carry out of limb 6, which
     * is 0 or 1. Masking with 0xFFFFFFFFL reads negative ints as values up to 2^32-1. For
     * a[0]=0xFFFFFFFF and b[0]=1 the sum 0x100000000 leaves result[0]=0 and carries 1 into limb 1.
     * result may be the same array as a or b, because each limb is read before it is written.
     */
    public static int addLimbs(int[] a, int[] b, int[] result) {
        long carry = (a[0] & 0xFFFFFFFFL) + (b[0] & 0xFFFFFFFFL);
        result[0] = (int) carry;
        carry = (a[1] & 0xFFFFFFFFL) + (b[1] & 0xFFFFFFFFL) + (carry >>> 32);
        result[1] = (int) carry;
        carry = (a[2] & 0xFFFFFFFFL) + (b[2] & 0xFFFFFFFFL) + (carry >>> 32);
        result[2] = (int) carry;
        carry = (a[3] & 0xFFFFFFFFL) + (b[3] & 0xFFFFFFFFL) + (carry >>> 32);
        result[3] = (int) carry;
        carry = (a[4] & 0xFFFFFFFFL) + (b[4] & 0xFFFFFFFFL) + (carry >>> 32);
        result[4] = (int) carry;
        carry = (a[5] & 0xFFFFFFFFL) + (b[5] & 0xFFFFFFFFL) + (carry >>> 32);
        result[5] = (int) carry;
        carry = (a[6] & 0xFFFFFFFFL) + (b[6] & 0xFFFFFFFFL) + (carry >>> 32);
        result[6] = (int) carry;
        return (int) (carry >>> 32);
    }

    // result = a + b + result
    public static int addBothTo(int[] a, int[] b, int[] result) {
        // Three limbs plus a carry are summed, so a total can reach 3·(2^32-1)+2 and the carry
        // passed on or returned can be 0, 1 or 2. Example: three low limbs of 0xFFFFFFFF give
        // 0x2FFFFFFFD, storing 0xFFFFFFFD and carrying 2.
        long carry = (a[0] & 0xFFFFFFFFL) + (b[0] & 0xFFFFFFFFL) + (result[0] & 0xFFFFFFFFL);
        result[0] = (int) carry;
        carry = (a[1] & 0xFFFFFFFFL) + (b[1] & 0xFFFFFFFFL) + (result[1] & 0xFFFFFFFFL) + (carry >>> 32);
        result[1] = (int) carry;
        carry = (a[2] & 0xFFFFFFFFL) + (b[2] & 0xFFFFFFFFL) + (result[2] & 0xFFFFFFFFL) + (carry >>> 32);
        result[2] = (int) carry;
        carry = (a[3] & 0xFFFFFFFFL) + (b[3] & 0xFFFFFFFFL) + (result[3] & 0xFFFFFFFFL) + (carry >>> 32);
        result[3] = (int) carry;
        carry = (a[4] & 0xFFFFFFFFL) + (b[4] & 0xFFFFFFFFL) + (result[4] & 0xFFFFFFFFL) + (carry >>> 32);
        result[4] = (int) carry;
        carry = (a[5] & 0xFFFFFFFFL) + (b[5] & 0xFFFFFFFFL) + (result[5] & 0xFFFFFFFFL) + (carry >>> 32);
        result[5] = (int) carry;
        carry = (a[6] & 0xFFFFFFFFL) + (b[6] & 0xFFFFFFFFL) + (result[6] & 0xFFFFFFFFL) + (carry >>> 32);
        result[6] = (int) carry;
        return (int) (carry >>> 32);
    }

    public static final void throwMissingSavedState(String key) {
        // Always throws; a null key fails here with NullPointerException before the
        // IllegalArgumentException message is built.
        key.getClass();
        throw new IllegalArgumentException(CommonUtils.concatThree("No valid saved state was found for the key '", key, "'. It may be missing, null, or not of the expected type. This can occur if the value was saved with a different type or if the saved state was modified unexpectedly."));
    }

    // Walks up the caller frames until a frame that can record the undispatched context is found.
    public static final ContinuationFrame tryResumeCallerFrame(Continuation2 continuation, CoroutineContext context, Object result) {
        ContinuationFrame continuationFrame = null;
        // The search runs only when the continuation exposes caller frames and the context holds
        // an element under ContinuationKey.key; otherwise null is returned without touching any
        // frame.
        if (continuation instanceof CoroutineStackFrame && context.get(ContinuationKey.key) != null) {
            CoroutineStackFrame currentFrame = (CoroutineStackFrame)continuation;
            // The starting frame itself is never returned. The loop ends at once if it is a
            // ResumeBoundaryFrame; otherwise only its callers are tested, stopping at the first
            // ContinuationFrame, at a boundary frame or when the chain runs out.
            while (!(currentFrame instanceof ResumeBoundaryFrame)) {
                currentFrame = currentFrame.getCallerFrame();
                if (currentFrame == null) {
                    break;
                }
                if (currentFrame instanceof ContinuationFrame) {
                    continuationFrame = (ContinuationFrame)currentFrame;
                    break;
                }
            }
            if (continuationFrame != null) {
                // The found frame records the context and result before it is returned, so the
                // caller gets a frame that is already updated.
                continuationFrame.updateCaller(context, result);
            }
            return continuationFrame;
        }
        return continuationFrame;
    }

    public static Object invokeUnintercepted(Lambda2 block, Object receiver, Continuation2 completion) {
        block.getClass();
        CoroutineContext context = completion.getContext();
        // The identity check against the empty-context singleton picks
        // RestrictedEmptyContextContinuation; any other context object, including an empty one
        // built elsewhere, gets the context-carrying wrapper.
        RestrictedContinuation wrapped = context == EmptyCoroutineContext.INSTANCE
                ? new RestrictedEmptyContextContinuation(completion)
                : new RestrictedContextContinuation(completion, context);
        TypeChecks.checkArity(2, block);
        // block is called directly with the wrapper as its continuation; this method adds no
        // interception or dispatch step.
        return block.invoke(receiver, wrapped);
    }

    public static void reduceAndStore(int[] a, int[] b, int[] result) {
        // Adds a and b into result through ByteConverter.add and applies incrementLimbs once when
        // that add carries out, or when the top limb is at least 0xFFFFFFFE and the whole result
        // is at least lowLimbMask. The cheap top-limb test runs first: result[7]=0xFFFFFFFE gives
        // 0x7FFFFFFF after >>>1, equal to Integer.MAX_VALUE, and only then is the full comparison
        // made.
        if (ByteConverter.add(a, b, result) != 0 || result[7] >>> 1 >= Integer.MAX_VALUE && ByteConverter.isGreaterOrEqualLimbs(result, lowLimbMask)) {
            incrementLimbs(result);
        }
    }

    /**
     * Adds carry, read as unsigned, times a fixed limb pattern into the eight-limb result: plus at
     * limbs 0, 3 and 7 and minus at limb 2. The carry chain skips limb 1 and limbs 4 to 6 when
     * nothing propagates into them. The same final correction test as reduceAndStore follows, and
     * it still runs when carry is zero.
     */
    public static void addCarryLimb(int carry, int[] result) {
        long accumulator;
        if (carry != 0) {
            long addend = carry & 0xFFFFFFFFL;
            accumulator = (result[0] & 0xFFFFFFFFL) + addend;
            result[0] = (int) accumulator;
            accumulator >>= 32;
            if (accumulator != 0L) {
                accumulator += result[1] & 0xFFFFFFFFL;
                result[1] = (int) accumulator;
                accumulator >>= 32;
            }
            // Subtracting addend can make the accumulator negative; the signed >> 32 on the next
            // line then passes -1 as a borrow into limb 3, which is why this chain uses >> rather
            // than >>>.
            accumulator += (result[2] & 0xFFFFFFFFL) - addend;
            result[2] = (int) accumulator;
            accumulator = (result[3] & 0xFFFFFFFFL) + addend + (accumulator >> 32);
            result[3] = (int) accumulator;
            accumulator >>= 32;
            if (accumulator != 0L) {
                accumulator += result[4] & 0xFFFFFFFFL;
                result[4] = (int) accumulator;
                accumulator = (accumulator >> 32) + (result[5] & 0xFFFFFFFFL);
                result[5] = (int) accumulator;
                accumulator = (accumulator >> 32) + (result[6] & 0xFFFFFFFFL);
                result[6] = (int) accumulator;
                accumulator >>= 32;
            }
            // Any carry out of limb 7 stays in accumulator and forces the correction below.
            accumulator = (result[7] & 0xFFFFFFFFL) + addend + accumulator;
            result[7] = (int) accumulator;
            accumulator >>= 32;
        } else {
            accumulator = 0L;
        }

        if (accumulator != 0L || result[7] >>> 1 >= Integer.MAX_VALUE && ByteConverter.isGreaterOrEqualLimbs(result, lowLimbMask)) {
            incrementLimbs(result);
        }

    }

    /**
     * The throw is delegated to ThrowHelper.throwNullPointer, so the message is only used on
     * failure; a non-null object returns at once.
     */
    public static void checkNotNull(Object obj, String message) {
        if (obj == null) {
            ThrowHelper.throwNullPointer(message);
        }

    }

    /**
     * Null is accepted silently; only a non-null string is required to be non-empty, through
     * requireNonNullWithMessage.
     */
    public static void checkNullableNotEmpty(String string, String message) {
        if (string != null) {
            requireNonNullWithMessage(string, message);
        }

    }

    public static boolean isHdrSupported(Context context) {
        Display display = null;
        // Only display 0, the default display, is examined, and only when the system returns a
        // DisplayManager.
        DisplayManager displayManager = (DisplayManager)context.getSystemService("display");
        if (displayManager != null) {
            display = displayManager.getDisplay(0);
        }

        // A display that reports HDR but has no capabilities object or does not list type 1
        // returns false, as does a display that is not HDR.
        if (display != null && display.isHdr()) {
            Display.HdrCapabilities hdrCapabilities = display.getHdrCapabilities();
            if (hdrCapabilities == null) {
                return false;
            }
            int[] supportedHdrTypes = hdrCapabilities.getSupportedHdrTypes();
            for (int type : supportedHdrTypes) {
                // type 1 is Dolby Vision
                if (type == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final CoroutineContext newCoroutineContext(CoroutineScope scope, CoroutineContext context) {
        // Combines the scope's context with the given one through mergeContexts, with its flag set
        // to true.
        CoroutineContext merged = AlignmentHelper.mergeContexts(scope.getCoroutineContext(), context, true);
        DefaultDispatcher dispatcher = Dispatchers.DEFAULT;
        // The default dispatcher is appended only when the merged context is not that dispatcher
        // itself and has no element under ContextKeyHolder.key, so an element already stored under
        // that key is left in place.
        if (merged != dispatcher && merged.get(ContextKeyHolder.key) == null) {
            return merged.plus(dispatcher);
        }
        return merged;
    }

    /**
     * Schoolbook product of two seven-limb numbers into the fourteen limbs result[0..13]. result
     * must not share storage with a or b, because a row writes limbs that later rows still read
     * from a.
     */
    public static void multiplyLimbs(int[] a, int[] b, int[] result) {
        long b0 = b[0] & 0xFFFFFFFFL;
        long b1 = b[1] & 0xFFFFFFFFL;
        long b2 = b[2] & 0xFFFFFFFFL;
        long b3 = b[3] & 0xFFFFFFFFL;
        long b4 = b[4] & 0xFFFFFFFFL;
        long b5 = b[5] & 0xFFFFFFFFL;
        long b6 = b[6] & 0xFFFFFFFFL;
        long a0 = a[0] & 0xFFFFFFFFL;
        // The first row writes limbs 0 to 7 outright, so result needs no clearing beforehand.
        long product = a0 * b0;
        result[0] = (int) product;
        product = a0 * b1 + (product >>> 32);
        result[1] = (int) product;
        product = a0 * b2 + (product >>> 32);
        result[2] = (int) product;
        product = a0 * b3 + (product >>> 32);
        result[3] = (int) product;
        product = a0 * b4 + (product >>> 32);
        result[4] = (int) product;
        product = a0 * b5 + (product >>> 32);
        result[5] = (int) product;
        product = a0 * b6 + (product >>> 32);
        result[6] = (int) product;
        result[7] = (int) (product >>> 32);

        for (int i = 1; i < 7; i++) {
            long ai = a[i] & 0xFFFFFFFFL;
            // Each step adds ai·bj, the existing limb and the previous carry. That is at most
            // (2^32-1)^2 + 2·(2^32-1) = 2^64-1, so the unsigned long never overflows and >>> 32
            // gives the exact carry.
            product = ai * b0 + (result[i] & 0xFFFFFFFFL);
            result[i] = (int) product;
            product = ai * b1 + (result[i + 1] & 0xFFFFFFFFL) + (product >>> 32);
            result[i + 1] = (int) product;
            product = ai * b2 + (result[i + 2] & 0xFFFFFFFFL) + (product >>> 32);
            result[i + 2] = (int) product;
            product = ai * b3 + (result[i + 3] & 0xFFFFFFFFL) + (product >>> 32);
            result[i + 3] = (int) product;
            product = ai * b4 + (result[i + 4] & 0xFFFFFFFFL) + (product >>> 32);
            result[i + 4] = (int) product;
            product = ai * b5 + (result[i + 5] & 0xFFFFFFFFL) + (product >>> 32);
            result[i + 5] = (int) product;
            product = ai * b6 + (result[i + 6] & 0xFFFFFFFFL) + (product >>> 32);
            result[i + 6] = (int) product;
            // The row's final carry is written, not added, into limb i+7, which no earlier row has
            // touched.
            result[i + 7] = (int) (product >>> 32);
        }

    }

    public static BigInteger limbsToBigInteger(int[] limbs) {
        // The array holds seven limbs. Limb i goes at byte offset (6 - i) << 2, which parses as (6
        // - i) * 4, so limb 0 fills bytes 24 to 27 and limb 6 fills bytes 0 to 3.
        byte[] bytes = new byte[28];
        int i = 0;

        while(i < 7) {
            int limb = limbs[i];
            // Zero limbs are skipped because the new array already holds zeros there.
            if (limb != 0) {
                ByteWriter.writeWord(limb, 6 - i << 2, bytes);
            }

            ++i;
        }

        // Signum 1 makes the bytes a magnitude, so a set top bit in limb 6 does not turn the
        // result negative.
        return new BigInteger(1, bytes);
    }

    // Montgomery reduction modulo 3329
    public static short kyberReduce(int value) {
        // The short cast keeps only the signed low 16 bits of value*62209, so int wraparound in
        // that product does not matter. That 16-bit factor times 3329 is subtracted from value,
        // and the difference, not the product, is shifted right by 16, because - binds tighter
        // than >>.
        return (short)(value - (short)(value * 62209) * 3329 >> 16);
    }

    /**
     * Slides every entry whose value is not emptySlotMarker toward the front, keeping order, and
     * shrinks size to the number kept. Example: values [A, marker, B] with size 3 become [A, B,
     * null] with size 2, and hashes[1] takes hashes[2]. Hashes past the new size are left as they
     * were; only the value slots that were moved are nulled.
     */
    public static final void compactArrayStore(ArrayStore store) {
        int size = store.size;
        int[] keys = store.hashes;
        Object[] values = store.values;
        int readIndex = 0;
        int i = 0;

        while(readIndex < size) {
            Object value = values[readIndex];
            // writeIndex stays at i for an empty slot, so the next live entry is copied into that
            // position.
            int writeIndex = i;
            if (value != emptySlotMarker) {
                if (readIndex != i) {
                    keys[i] = keys[readIndex];
                    values[i] = value;
                    values[readIndex] = null;
                }

                writeIndex = i + 1;
            }

            ++readIndex;
            i = writeIndex;
        }

        // Clearing dirty after compaction records that no marker remains below size.
        store.dirty = false;
        store.size = i;
    }

    /**
     * Both arguments are null-checked through getClass. A SortedSet with no comparator is compared
     * as natural order, and a ComparatorHolder supplies its field. Any other collection returns
     * false without comparing.
     */
    public static boolean hasEqualComparator(Comparator comparator, Collection collection) {
        comparator.getClass();
        collection.getClass();
        Comparator otherComparator;
        if (collection instanceof SortedSet) {
            otherComparator = ((SortedSet)collection).comparator();
            if (otherComparator == null) {
                otherComparator = DefaultComparator.naturalOrder;
            }
        } else {
            if (!(collection instanceof ComparatorHolder)) {
                return false;
            }

            otherComparator = ((ComparatorHolder)collection).comparator;
        }

        return comparator.equals(otherComparator);
    }

    public static final StreamReader createStreamReader(InputStream stream) {
        return new StreamReader(stream, new ReaderOptions());
    }

    /**
     * Copies exactly seven limbs; destination needs at least seven entries, and any eighth limb is
     * left untouched.
     */
    public static void copyLimbs(int[] source, int[] destination) {
        destination[0] = source[0];
        destination[1] = source[1];
        destination[2] = source[2];
        destination[3] = source[3];
        destination[4] = source[4];
        destination[5] = source[5];
        destination[6] = source[6];
    }

    /**
     * A null value fails in checkNotNull. An empty one passes that check and then fails in
     * assertTrueWithMessage, because XOR with true negates TextUtils.isEmpty.
     */
    public static void requireNonNullWithMessage(String value, String message) {
        checkNotNull(value, message);
        assertTrueWithMessage(message, TextUtils.isEmpty(value) ^ true);
    }

    /**
     * Only a ContinuationImpl can supply an intercepted form; if it has none, or the continuation
     * is of another type, the original is returned unchanged.
     */
    public static Continuation2 interceptContinuation(Continuation2 continuation) {
        continuation.getClass();
        ContinuationImpl impl = null;
        if (continuation instanceof ContinuationImpl) {
            impl = (ContinuationImpl)continuation;
        }

        Continuation2 intercepted;
        if (impl != null && (intercepted = impl.intercepted()) != null) {
            return intercepted;
        }
        return continuation;
    }

    public static boolean equalLimbs(int[] a, int[] b) {
        // Compares the seven limbs from the most significant down and stops at the first
        // difference; limb 7 is not compared.
        for(int i = 6; i >= 0; --i) {
            if (a[i] != b[i]) {
                return false;
            }
        }

        return true;
    }

    // Unsigned comparison of the 7 limbs, most significant first.
    public static boolean isGreaterOrEqual(int[] a, int[] b) {
        for (int i = 6; i >= 0; i--) {
            // Adding Integer.MIN_VALUE flips the sign bit so that signed comparison gives unsigned
            // order: 0xFFFFFFFF (-1) becomes Integer.MAX_VALUE and 0 becomes Integer.MIN_VALUE, so
            // -1 ranks above 0.
            int left = a[i] + Integer.MIN_VALUE;
            int right = b[i] + Integer.MIN_VALUE;
            if (left < right) {
                return false;
            }
            if (left > right) {
                break;
            }
        }
        // Also reached on equal inputs, so equality counts as greater-or-equal.
        return true;
    }

    /**
     * Writes the seven limbs at destination[offset..offset+6], so one array can hold several
     * numbers side by side.
     */
    public static void copyLimbsAt(int[] source, int[] destination, int offset) {
        destination[offset] = source[0];
        destination[offset + 1] = source[1];
        destination[offset + 2] = source[2];
        destination[offset + 3] = source[3];
        destination[offset + 4] = source[4];
        destination[offset + 5] = source[5];
        destination[offset + 6] = source[6];
    }

    public static ImageFrame toImageProxy(ByteBuffer buffer, zbnx size) {
        // array() requires an array-backed buffer; a buffer without an accessible array throws
        // here.
        byte[] bytes = buffer.array();
        int sourceFormat = size.zbc();
        // Maps the format code from zbc(): 1 becomes 4, 2 becomes 3, 3 becomes 2, and any other
        // value falls through to 1.
        int mappedFormat = 1;
        if (sourceFormat != 1) {
            if (sourceFormat != 2) {
                if (sourceFormat == 3) {
                    mappedFormat = 2;
                }
            } else {
                mappedFormat = 3;
            }
        } else {
            mappedFormat = 4;
        }

        zbcr dimensions = new zbcr(size.zbd(), size.zba());
        // The 1000L literal makes the scaling happen in long arithmetic.
        long timestamp = 1000L * size.zbe();
        return new ImageFrame(bytes, timestamp, dimensions, mappedFormat);
    }

    // Murmur3 mixing of a hash code
    public static int mixHash(int value) {
        // The multiplications are done in long and truncated back to int, which keeps the same low
        // 32 bits as wrapping int multiplication.
        return (int) (Integer.rotateLeft((int) (value * -862048943L), 15) * 461845907L);
    }

    public static int lowBit(int[] limbs) {
        // The least significant bit of limb 0 is the parity of the whole number.
        return limbs[0] & 1;
    }

    public static ListenerHolder createListenerHolder(Looper looper, Object listener, String type) {
        // All three arguments are checked before construction, so a failure leaves no partly built
        // holder.
        SafeParcelWriter.checkNotNull(listener, "Listener must not be null");
        SafeParcelWriter.checkNotNull(looper, "Looper must not be null");
        SafeParcelWriter.checkNotNull(type, "Listener type must not be null");
        return new ListenerHolder(looper, listener, type);
    }

    public static ListenerRegistration createUnexecutedListenerHolder(Object listener, String type) {
        SafeParcelWriter.checkNotNull(listener, "Listener must not be null");
        // Unlike createListenerHolder, type must also be non-empty, and no Looper or Executor is
        // attached.
        SafeParcelWriter.checkNotEmpty(type, "Listener type must not be empty");
        return new ListenerRegistration(listener, type);
    }

    public static final String identityHexString(Object obj) {
        // Uses the identity hash, so an overridden hashCode does not change the text;
        // coroutineToString relies on this for its suffix.
        return Integer.toHexString(System.identityHashCode(obj));
    }

    public static ImageWriterHolder createImageWriter(Surface surface, int conversionId, ImageFormatInfo imageFormat, Handler backgroundHandler) {
        // backgroundHandler is null-checked first, so a null handler fails before any ImageWriter
        // is created.
        backgroundHandler.getClass();
        int version = Build.VERSION.SDK_INT;
        int format = imageFormat.format;
        ImageWriter imageWriter;
        // API 29 and later pass the requested format through ImageWriterApi29. Older releases
        // cannot, so they log a warning naming the format and input and create a writer with
        // maxImages 1 and the surface's own format.
        if (version >= 29) {
            imageWriter = ImageWriterApi29.create(format, surface);
        } else {
            Log.w("CXCP", "Ignoring format (" + ImageFormatInfo.formatName(format) + ") for " + String.valueOf("Input-" + conversionId) + ". Android " + version + " does not support creating ImageWriters with formats. This may lead to unexpected behaviors.");
            imageWriter = ImageWriter.newInstance(surface, 1);
            imageWriter.getClass();
        }

        ImageWriterHolder holder = new ImageWriterHolder(imageWriter, conversionId);
        // The holder is registered as the image-released listener only after it exists, so
        // callbacks on backgroundHandler go to this holder.
        imageWriter.setOnImageReleasedListener(holder, backgroundHandler);
        return holder;
    }

    public static ListenerHolder createExecutorListenerHolder(Object listener, String type, Executor executor) {
        SafeParcelWriter.checkNotNull(listener, "Listener must not be null");
        // type is passed through unchecked; only listener and executor are required to be
        // non-null.
        SafeParcelWriter.checkNotNull(executor, "Executor must not be null");
        return new ListenerHolder(listener, type, executor);
    }

    /**
     * True only when all seven limbs are zero; limb 7, if present, is not examined.
     */
    public static boolean isZeroLimbs(int[] limbs) {
        int i = 0;

        while(i < 7) {
            if (limbs[i] != 0) {
                return false;
            }

            ++i;
        }

        return true;
    }

    public static void multiplyModP(int[] a, int[] b, int[] result) {
        // Allocates a fresh sixteen-int buffer on each call, multiplies into it with
        // ByteConverter.multiply and folds the wide product into result through reduceWide.
        int[] wideResult = new int[16];
        ByteConverter.multiply(a, b, wideResult);
        reduceWide(wideResult, result);
    }

    public static final FlowWrapper createWrapper(FlowSource asyncSource) {
        // A null source fails here with NullPointerException before a wrapper is built;
        // createSinkWrapper does the same for its sink.
        asyncSource.getClass();
        return new FlowWrapper(asyncSource);
    }

    public static final SinkWrapper createSinkWrapper(FlowSink sink) {
        sink.getClass();
        return new SinkWrapper(sink);
    }

    /**
     * Shallow copy: the new table holds the same key and value objects as source, gathered by
     * walking its key enumeration.
     */
    public static Hashtable copyHashtable(Hashtable source) {
        Hashtable copy = new Hashtable<>();
        Enumeration keys = source.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            copy.put(key, source.get(key));
        }
        return copy;
    }

    public static final String coroutineToString(Continuation2 continuation) {
        // A BaseContinuation supplies its own description; any other continuation gets its
        // toString plus "@" and its identity hash in hex.
        if (continuation instanceof BaseContinuation) {
            return ((BaseContinuation)continuation).toString();
        } else {
            Object result;
            try {
                result = continuation + "@" + identityHexString(continuation);
            } catch (Throwable t) {
                // If the continuation's toString throws, the failure is captured here instead of
                // propagating.
                result = new FailureResult(t);
            }

            Throwable exceptionThrowable = ResultUtils.exceptionOrNull(result);
            // On failure the text falls back to the class name and identity hash, which does not
            // call the continuation's toString again.
            if (exceptionThrowable != null) {
                StringBuilder fallbackInfo = new StringBuilder();
                fallbackInfo.append(continuation.getClass().getName());
                fallbackInfo.append('@');
                fallbackInfo.append(identityHexString(continuation));
                result = fallbackInfo.toString();
            }

            return (String) result;
        }
    }

    public static void assertTrueWithMessage(String message, boolean condition) {
        // Hands the message to Logs.fail only when the condition is false; a true condition does
        // nothing.
        if (!condition) {
            Logs.fail(message);
        }
    }

    /**
     * Adds one fixed pattern to the eight-limb number: +1 at limb 0, -1 at limb 2, +1 at limb 3
     * and +1 at limb 7, moving carries and borrows between limbs. Limbs 1 and 4 to 6 are touched
     * only when a carry reaches them. Example: limbs[0]=0xFFFFFFFF wraps to 0 and carries 1 into
     * limb 1.
     */
    public static void incrementLimbs(int[] limbs) {
        long carry = (limbs[0] & 0xFFFFFFFFL) + 1L;
        limbs[0] = (int) carry;
        carry >>= 32;
        if (carry != 0L) {
            carry += limbs[1] & 0xFFFFFFFFL;
            limbs[1] = (int) carry;
            carry >>= 32;
        }
        // This step may go negative, and the signed >> 32 on the next line moves the -1 borrow
        // into limb 3.
        carry += (limbs[2] & 0xFFFFFFFFL) - 1L;
        limbs[2] = (int) carry;
        carry = (limbs[3] & 0xFFFFFFFFL) + 1L + (carry >> 32);
        limbs[3] = (int) carry;
        carry >>= 32;
        if (carry != 0L) {
            carry += limbs[4] & 0xFFFFFFFFL;
            limbs[4] = (int) carry;
            carry = (carry >> 32) + (limbs[5] & 0xFFFFFFFFL);
            limbs[5] = (int) carry;
            carry = (carry >> 32) + (limbs[6] & 0xFFFFFFFFL);
            limbs[6] = (int) carry;
            carry >>= 32;
        }
        // Any carry beyond limb 7 is dropped, so the result wraps modulo 2^256.
        limbs[7] = (int) ((limbs[7] & 0xFFFFFFFFL) + 1L + carry);
    }

    /**
     * Adds source × multiplier into result, which needs fourteen limbs and is accumulated into
     * rather than overwritten. Row i adds source[i] times all seven multiplier limbs at
     * result[i..i+6], then folds that row's carry and the carry left from the previous row into
     * result[i+7]. The carry out of result[13] is returned.
     */
    public static int multiplyAddLimbs(int[] source, int[] multiplier, int[] result) {
        long m0 = multiplier[0] & 0xFFFFFFFFL;
        long m1 = multiplier[1] & 0xFFFFFFFFL;
        long m2 = multiplier[2] & 0xFFFFFFFFL;
        long m3 = multiplier[3] & 0xFFFFFFFFL;
        long m4 = multiplier[4] & 0xFFFFFFFFL;
        long m5 = multiplier[5] & 0xFFFFFFFFL;
        long m6 = multiplier[6] & 0xFFFFFFFFL;
        long carry = 0L;

        for (int i = 0; i < 7; i++) {
            long si = source[i] & 0xFFFFFFFFL;
            long product = (result[i] & 0xFFFFFFFFL) + si * m0;
            result[i] = (int) product;
            product = si * m1 + (result[i + 1] & 0xFFFFFFFFL) + (product >>> 32);
            result[i + 1] = (int) product;
            product = si * m2 + (result[i + 2] & 0xFFFFFFFFL) + (product >>> 32);
            result[i + 2] = (int) product;
            product = si * m3 + (result[i + 3] & 0xFFFFFFFFL) + (product >>> 32);
            result[i + 3] = (int) product;
            product = si * m4 + (result[i + 4] & 0xFFFFFFFFL) + (product >>> 32);
            result[i + 4] = (int) product;
            product = si * m5 + (result[i + 5] & 0xFFFFFFFFL) + (product >>> 32);
            result[i + 5] = (int) product;
            product = si * m6 + (result[i + 6] & 0xFFFFFFFFL) + (product >>> 32);
            result[i + 6] = (int) product;
            // The row carry, the existing limb and the previous row's carry together can exceed 32
            // bits; the excess becomes the carry for the next row's top limb.
            product = (product >>> 32) + (result[i + 7] & 0xFFFFFFFFL) + carry;
            result[i + 7] = (int) product;
            carry = product >>> 32;
        }

        return (int) carry;
    }

    public static boolean sameOverloadSignature(MethodSpec methodSpec1, MethodSpec methodSpec2) {
        // Parameter counts are compared twice, first from signature.params and then from
        // getParamTypes(), and either mismatch returns false.
        if (methodSpec1.signature.params.length != methodSpec2.signature.params.length) {
            return false;
        } else {
            ParamType[] types1 = methodSpec1.getParamTypes();
            ParamType[] types2 = methodSpec2.getParamTypes();
            if (types1.length != types2.length) {
                return false;
            } else {
                for(int i = 0; i != types1.length; ++i) {
                    ParamType type1 = types1[i];
                    ParamType type2 = types2[i];
                    // The same reference, including both null, matches; otherwise both must be
                    // non-null, with equal typeRef and equal canonical names for typeArgs.
                    if (type1 != type2 && (type1 == null || type2 == null || !type1.typeRef.equalsType(type2.typeRef) || !TypeNames.canonicalName(type1.typeArgs).equals(TypeNames.canonicalName(type2.typeArgs)))) {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    /**
     * Folds a sixteen-limb product into the eight-limb result: limbs 8 to 15 are added to and
     * subtracted from the low limbs in fixed combinations. sum10and11, sum13and14, sum13to15,
     * sumLow and total are partial sums that several output limbs reuse.
     */
    public static void reduceWide(int[] wideResult, int[] result) {
        long w8 = wideResult[8] & 0xFFFFFFFFL;
        long w9 = wideResult[9] & 0xFFFFFFFFL;
        long w10 = wideResult[10] & 0xFFFFFFFFL;
        long w11 = wideResult[11] & 0xFFFFFFFFL;
        long w12 = wideResult[12] & 0xFFFFFFFFL;
        long w13 = wideResult[13] & 0xFFFFFFFFL;
        long w14 = wideResult[14] & 0xFFFFFFFFL;
        long w15 = wideResult[15] & 0xFFFFFFFFL;
        long sum10and11 = w10 + w11;
        long sum13and14 = w13 + w14;
        long sum13to15 = sum13and14 + (w15 << 1);
        long sumLow = w8 + w9 + sum13and14;
        long total = sum10and11 + (w12 + w15) + sumLow;
        // Each output limb is an unsigned low limb, plus and minus upper limbs, plus the signed
        // carry of the previous step. Subtraction can make a sum negative, so >> 32 rather than
        // >>> 32 carries borrows forward as negative values.
        long accumulator = (wideResult[0] & 0xFFFFFFFFL) + total + w13 + w14 + w15;
        result[0] = (int) accumulator;
        accumulator = (wideResult[1] & 0xFFFFFFFFL) + total - w8 + w14 + w15 + (accumulator >> 32);
        result[1] = (int) accumulator;
        accumulator = (wideResult[2] & 0xFFFFFFFFL) - sumLow + (accumulator >> 32);
        result[2] = (int) accumulator;
        accumulator = (wideResult[3] & 0xFFFFFFFFL) + total - w9 - w10 + w13 + (accumulator >> 32);
        result[3] = (int) accumulator;
        accumulator = (wideResult[4] & 0xFFFFFFFFL) + total - sum10and11 - w8 + w14 + (accumulator >> 32);
        result[4] = (int) accumulator;
        accumulator = (wideResult[5] & 0xFFFFFFFFL) + sum13to15 + w10 + (accumulator >> 32);
        result[5] = (int) accumulator;
        accumulator = (wideResult[6] & 0xFFFFFFFFL) + w11 + w14 + w15 + (accumulator >> 32);
        result[6] = (int) accumulator;
        accumulator = (wideResult[7] & 0xFFFFFFFFL) + total + sum13to15 + w12 + (accumulator >> 32);
        result[7] = (int) accumulator;
        // The carry left above limb 7 goes to addCarryLimb, which adds the limb pattern scaled by
        // it and runs the final range check.
        addCarryLimb((int) (accumulator >> 32), result);
    }

    public static boolean containsSameMethods(MethodInfo methodInfo1, MethodInfo methodInfo2) {
        // Requires equal method counts, then matches every left method with a distinct, unused
        // right method through sameOverloadSignature. Matched right entries are nulled in a clone,
        // so the inputs stay unchanged and duplicates must pair one to one.
        MethodSpec[] firstMethods = methodInfo1.methods;
        if (firstMethods.length == methodInfo2.methods.length) {
            MethodSpec[] left = (MethodSpec[]) firstMethods.clone();
            MethodSpec[] right = (MethodSpec[]) methodInfo2.methods.clone();
            ParamType leftReceiver = left[0].getReceiverType();
            ParamType rightReceiver = right[0].getReceiverType();
            // When both first methods have receivers of different types, the right side is scanned
            // from its end; otherwise, including when either receiver is missing, it is scanned
            // from the start.
            boolean searchBackwards = leftReceiver != null && rightReceiver != null ? !leftReceiver.typeRef.equalsType(rightReceiver.typeRef) : false;
            for (int i = 0; i != left.length; i++) {
                MethodSpec spec = left[i];
                if (searchBackwards) {
                    int j = right.length - 1;
                    while (true) {
                        if (j < 0) {
                            return false;
                        }
                        MethodSpec candidate = right[j];
                        if (candidate != null && sameOverloadSignature(spec, candidate)) {
                            right[j] = null;
                            break;
                        }
                        j--;
                    }
                } else {
                    int j = 0;
                    while (true) {
                        if (j == right.length) {
                            return false;
                        }
                        MethodSpec candidate = right[j];
                        if (candidate != null && sameOverloadSignature(spec, candidate)) {
                            right[j] = null;
                            break;
                        }
                        j++;
                    }
                }
            }
            // Reaching here means each left method found its own partner; with equal counts, this
            // also uses up every right method.
            return true;
        }
        return false;
    }

    public static void squareLimbs(int[] operand, int[] result) {
        // Same as multiplyModP with operand multiplied by itself, using ByteConverter.square for
        // the wide product.
        int[] wideResult = new int[16];
        ByteConverter.square(operand, wideResult);
        reduceWide(wideResult, result);
    }

    public static void subtractModP(int[] a, int[] b, int[] result) {
        // When ByteConverter.subtract reports a borrow, the fixed pattern that incrementLimbs adds
        // is subtracted instead: -1 at limbs 0, 3 and 7 and +1 at limb 2, with borrows moving
        // through signed >> 32. Without a borrow the plain difference stays as it is.
        if (ByteConverter.subtract(a, b, result) != 0) {
            long borrow = (result[0] & 0xFFFFFFFFL) - 1L;
            result[0] = (int) borrow;
            borrow >>= 32;
            if (borrow != 0L) {
                borrow += result[1] & 0xFFFFFFFFL;
                result[1] = (int) borrow;
                borrow >>= 32;
            }
            borrow += (result[2] & 0xFFFFFFFFL) + 1L;
            result[2] = (int) borrow;
            borrow = (result[3] & 0xFFFFFFFFL) - 1L + (borrow >> 32);
            result[3] = (int) borrow;
            borrow >>= 32;
            if (borrow != 0L) {
                borrow += result[4] & 0xFFFFFFFFL;
                result[4] = (int) borrow;
                borrow = (borrow >> 32) + (result[5] & 0xFFFFFFFFL);
                result[5] = (int) borrow;
                borrow = (borrow >> 32) + (result[6] & 0xFFFFFFFFL);
                result[6] = (int) borrow;
                borrow >>= 32;
            }
            // Any borrow past limb 7 is dropped with the high bits of the long.
            result[7] = (int) ((result[7] & 0xFFFFFFFFL) - 1L + borrow);
        }

    }

    public static boolean isOneLimbs(int[] limbs) {
        // True only for the value one: limb 0 equal to 1 and limbs 1 to 6 zero.
        if (limbs[0] != 1) {
            return false;
        } else {
            int i = 1;

            while(i < 7) {
                if (limbs[i] != 0) {
                    return false;
                }

                ++i;
            }

            return true;
        }
    }

    public static int[] toFieldLimbs(BigInteger value) {
        // Only values from 0 up to 224 bits, seven limbs' worth, are accepted; any other value
        // goes to ErrorReporter.reportError, and null is returned if that call returns.
        if (value.signum() >= 0 && value.bitLength() <= 224) {
            int[] limbs = new int[7];
            for (int i = 0; i < 7; i++) {
                // intValue keeps the low 32 bits, stored least significant first; for 2^32+5 the
                // loop gives limbs[0]=5, limbs[1]=1 and zeros above.
                limbs[i] = value.intValue();
                value = value.shiftRight(32);
            }
            return limbs;
        }
        ErrorReporter.reportError();
        return null;
    }

    public static int subtractLimbs(int[] base, int[] exponent, int[] result) {
        // Subtracts exponent from base over seven limbs and returns 0 when there is no borrow, or
        // -1 when base is smaller, because the final arithmetic shift keeps the sign. Example:
        // base[0]=0 and exponent[0]=1 give result[0]=0xFFFFFFFF and a borrow of -1 into limb 1.
        long borrow = ((long)base[0] & 4294967295L) - ((long)exponent[0] & 4294967295L);
        result[0] = (int)borrow;
        borrow >>= 32;
        long difference = borrow + ((long)base[1] & 4294967295L) - ((long)exponent[1] & 4294967295L);
        result[1] = (int)difference;
        borrow = difference >> 32;
        difference = borrow + ((long)base[2] & 4294967295L) - ((long)exponent[2] & 4294967295L);
        result[2] = (int)difference;
        borrow = difference >> 32;
        difference = borrow + ((long)base[3] & 4294967295L) - ((long)exponent[3] & 4294967295L);
        result[3] = (int)difference;
        borrow = difference >> 32;
        difference = borrow + ((long)base[4] & 4294967295L) - ((long)exponent[4] & 4294967295L);
        result[4] = (int)difference;
        borrow = difference >> 32;
        difference = borrow + ((long)base[5] & 4294967295L) - ((long)exponent[5] & 4294967295L);
        result[5] = (int)difference;
        borrow = difference >> 32;
        difference = borrow + ((long)base[6] & 4294967295L) - ((long)exponent[6] & 4294967295L);
        result[6] = (int)difference;
        return (int)(difference >> 32);
    }

    public static void squareRepeated(int[] toRepeatedModSquare, int[] result, int n) {
        // Squares toRepeatedModSquare n times, reducing after each squaring. The count is checked
        // only after the first pass, so an n of 0 or less still squares once. With n=3 the passes
        // give x^2, x^4 and x^8.
        int[] wideResult = new int[16];
        ByteConverter.square(toRepeatedModSquare, wideResult);
        while (true) {
            reduceWide(wideResult, result);
            if (--n <= 0) {
                break;
            }
            // Later squarings read result, so the input array is read only in the first pass and
            // result may be the same array.
            ByteConverter.square(result, wideResult);
        }
    }

    public static void squareLimbsWide(int[] x, int[] zz) {
        // Squares the seven-limb x into fourteen limbs of zz. The squares of x1 to x6 are first
        // stored shifted right by one bit across zz, and the cross products xi·xj with i greater
        // than j are added once into that halved layout. The final pass shifts every word left by
        // one bit, which doubles the cross products and restores the squares.
        long x0 = x[0] & 0xFFFFFFFFL;
        int outIndex = 14;
        int lowBits = 0;
        int j = 6;
        // squares of the upper limbs, stored shifted right by one bit
        while (true) {
            int next = j - 1;
            long xj = x[j] & 0xFFFFFFFFL;
            long square = xj * xj;
            // lowBits holds the low word of the square written just above; only its lowest bit
            // survives << 31, becoming the top bit of this word after the right shift.
            zz[outIndex - 1] = lowBits << 31 | (int) (square >>> 33);
            outIndex -= 2;
            zz[outIndex] = (int) (square >>> 1);
            lowBits = (int) square;
            // The loop stops after x1, leaving x0 squared to be handled below, where its low word
            // is stored unshifted.
            if (next <= 0) {
                break;
            }
            j = next;
        }

        long square0 = x0 * x0;
        zz[0] = (int) square0;
        long x1 = x[1] & 0xFFFFFFFFL;
        long zz2 = zz[2] & 0xFFFFFFFFL;
        long t1 = x1 * x0 + (square0 >>> 33 | lowBits << 31 & 0xFFFFFFFFL);
        int w1 = (int) t1;
        // zz[1] combines bit 32 of x0 squared, which the halved layout would otherwise lose, with
        // the first cross-product word shifted left.
        zz[1] = (int) (square0 >>> 32) & 1 | w1 << 1;
        long x2 = x[2] & 0xFFFFFFFFL;
        long zz3 = zz[3] & 0xFFFFFFFFL;
        int zz4 = zz[4];
        long t2 = x2 * x0 + (zz2 + (t1 >>> 32));
        int w2 = (int) t2;
        zz[2] = w2 << 1 | w1 >>> 31;
        long p12 = Utils.multiplyAdd(x2, x1, t2 >>> 32, zz3);
        long c4 = (zz4 & 0xFFFFFFFFL) + (p12 >>> 32);
        long x3 = x[3] & 0xFFFFFFFFL;
        long c5 = (zz[5] & 0xFFFFFFFFL) + (c4 >>> 32);
        long c6 = (zz[6] & 0xFFFFFFFFL) + (c5 >>> 32);
        long t3 = x3 * x0 + (p12 & 0xFFFFFFFFL);
        int w3 = (int) t3;
        zz[3] = w2 >>> 31 | w3 << 1;
        long p13 = Utils.multiplyAdd(x3, x1, t3 >>> 32, c4 & 0xFFFFFFFFL);
        long p23 = Utils.multiplyAdd(x3, x2, p13 >>> 32, c5 & 0xFFFFFFFFL);
        long c6Total = c6 + (p23 >>> 32);
        long x4 = x[4] & 0xFFFFFFFFL;
        long c7 = (zz[7] & 0xFFFFFFFFL) + (c6Total >>> 32);
        long c8 = (zz[8] & 0xFFFFFFFFL) + (c7 >>> 32);
        long t4 = x4 * x0 + (p13 & 0xFFFFFFFFL);
        int w4 = (int) t4;
        zz[4] = w3 >>> 31 | w4 << 1;
        long p14 = Utils.multiplyAdd(x4, x1, t4 >>> 32, p23 & 0xFFFFFFFFL);
        long p24 = Utils.multiplyAdd(x4, x2, p14 >>> 32, c6Total & 0xFFFFFFFFL);
        long p34 = Utils.multiplyAdd(x4, x3, p24 >>> 32, c7 & 0xFFFFFFFFL);
        long c8Total = c8 + (p34 >>> 32);
        long x5 = x[5] & 0xFFFFFFFFL;
        long c9 = (zz[9] & 0xFFFFFFFFL) + (c8Total >>> 32);
        long c10 = (zz[10] & 0xFFFFFFFFL) + (c9 >>> 32);
        long t5 = x5 * x0 + (p14 & 0xFFFFFFFFL);
        int w5 = (int) t5;
        zz[5] = w4 >>> 31 | w5 << 1;
        long p15 = Utils.multiplyAdd(x5, x1, t5 >>> 32, p24 & 0xFFFFFFFFL);
        long p25 = Utils.multiplyAdd(x5, x2, p15 >>> 32, p34 & 0xFFFFFFFFL);
        long p35 = Utils.multiplyAdd(x5, x3, p25 >>> 32, c8Total & 0xFFFFFFFFL);
        long p45 = Utils.multiplyAdd(x5, x4, p35 >>> 32, c9 & 0xFFFFFFFFL);
        long c10Total = c10 + (p45 >>> 32);
        long x6 = x[6] & 0xFFFFFFFFL;
        long c11 = (zz[11] & 0xFFFFFFFFL) + (c10Total >>> 32);
        long c12 = (zz[12] & 0xFFFFFFFFL) + (c11 >>> 32);
        long t6 = x6 * x0 + (p15 & 0xFFFFFFFFL);
        int w6 = (int) t6;
        zz[6] = w5 >>> 31 | w6 << 1;
        long p16 = Utils.multiplyAdd(x6, x1, t6 >>> 32, p25 & 0xFFFFFFFFL);
        long p26 = Utils.multiplyAdd(x6, x2, p16 >>> 32, p35 & 0xFFFFFFFFL);
        long p36 = Utils.multiplyAdd(x6, x3, p26 >>> 32, p45 & 0xFFFFFFFFL);
        long p46 = Utils.multiplyAdd(x6, x4, p36 >>> 32, c10Total & 0xFFFFFFFFL);
        long p56 = Utils.multiplyAdd(x6, x5, p46 >>> 32, c11 & 0xFFFFFFFFL);
        long c12Total = c12 + (p56 >>> 32);
        int w7 = (int) p16;
        zz[7] = w7 << 1 | w6 >>> 31;
        int w8 = (int) p26;
        zz[8] = w7 >>> 31 | w8 << 1;
        int w9 = (int) p36;
        zz[9] = w8 >>> 31 | w9 << 1;
        int w10 = (int) p46;
        zz[10] = w9 >>> 31 | w10 << 1;
        int w11 = (int) p56;
        zz[11] = w10 >>> 31 | w11 << 1;
        int w12 = (int) c12Total;
        zz[12] = w11 >>> 31 | w12 << 1;
        // The remaining carry is added before the shift, because << binds looser than +, so it is
        // doubled along with the top word.
        zz[13] = zz[13] + (int) (c12Total >>> 32) << 1 | w12 >>> 31;
    }

    public static String escapeBytes(ByteSequence input) {
        // Builds a C-style escaped string. Quote, apostrophe and backslash get a backslash, bytes
        // 7 to 13 get their letter escapes and printable ASCII from 32 to 126 is copied. Every
        // other byte becomes a backslash and three octal digits.
        StringBuilder builder = new StringBuilder(input.size());
        for (int i = 0; i < input.size(); i++) {
            byte value = input.byteAt(i);
            if (value != 34) {
                if (value != 39) {
                    if (value != 92) {
                        switch (value) {
                            case 7:
                                builder.append("\\a");
                                break;
                            case 8:
                                builder.append("\\b");
                                break;
                            case 9:
                                builder.append("\\t");
                                break;
                            case 10:
                                builder.append("\\n");
                                break;
                            case 11:
                                builder.append("\\v");
                                break;
                            case 12:
                                builder.append("\\f");
                                break;
                            case 13:
                                builder.append("\\r");
                                break;
                            default:
                                if (value >= 32 && value <= 126) {
                                    builder.append((char) value);
                                    break;
                                }
                                // non-printable bytes become three-digit octal escapes
                                builder.append('\\');
                                // Bytes are signed, but the masks keep only the digits of the low
                                // eight bits: byte 0xC8 (-56) gives \310, the octal form of 200,
                                // and byte 0 gives \000.
                                builder.append((char) ((value >>> 6 & 3) + 48));
                                builder.append((char) ((value >>> 3 & 7) + 48));
                                builder.append((char) ((value & 7) + 48));
                                break;
                        }
                    } else {
                        builder.append("\\\\");
                    }
                } else {
                    builder.append("\\'");
                }
            } else {
                builder.append("\\\"");
            }
        }
        return builder.toString();
    }

    public static String encodeQueryParameters(HashMap map) {
        // Joins each key, an equals sign and its UTF-8 URL-encoded value with "&". Keys are not
        // encoded, and the order follows the HashMap's iteration order. An empty map gives an
        // empty string.
        ArrayList list = new ArrayList<>();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            StringBuilder builder = new StringBuilder().append((String) entry.getKey()).append("=");
            String value = (String) entry.getValue();
            // A null value throws NullPointerException here.
            value.getClass();
            String encoded;
            try {
                encoded = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                Logs.error("Unable to encode using UTF-8");
                // An encoding failure abandons the whole string and returns null rather than a
                // partial result.
                return null;
            }
            list.add(builder.append(encoded).toString());
        }
        return TextUtils.join("&", list);
    }

    public static final CoroutineContext mergeContexts(CoroutineContext outer, CoroutineContext inner, boolean isActive) {
        // Folds each context with FoldFunction(2), starting from false, to get one flag per side;
        // when both flags are false the contexts are simply added. Otherwise outer is rebuilt by
        // folding with FoldFunction(3) from the empty context, and inner is rebuilt with
        // FoldFunction(4) only when its own flag is true. The two results are then added with
        // inner on the right.
        boolean needsCombining = ((Boolean) outer.fold(false, new FoldFunction(2))).booleanValue();
        boolean isValid = ((Boolean) inner.fold(false, new FoldFunction(2))).booleanValue();

        if (needsCombining || isValid) {
            FoldFunction foldFunction3 = new FoldFunction(3);
            EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
            CoroutineContext foldedOuter = (CoroutineContext) outer.fold(emptyContext, foldFunction3);

            if (isValid) {
                FoldFunction localFoldFunction = new FoldFunction(4);
                emptyContext = EmptyCoroutineContext.INSTANCE;
                inner = (CoroutineContext) inner.fold(emptyContext, localFoldFunction);
            }

            return foldedOuter.plus(inner);
        } else {
            return outer.plus(inner);
        }
    }

    @Override
    public String toString() {
        // Mode 13 gets "Alignment:" followed by describeAlignment(); every other mode uses
        // Object.toString.
        switch (this.mode) {
            case 13: {
                return "Alignment:".concat(this.describeAlignment());
            }
        }
        return super.toString();
    }

}
