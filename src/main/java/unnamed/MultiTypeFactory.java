/*
 * Bundles many single-method factory and supplier interfaces into one class; the kind passed to
 * the constructor changes only the results of createComponent and get. The shared static instances
 * fix those kinds. The cryptographic getters pass the algorithm or transformation name straight to
 * the matching JCA getInstance call, so unknown names raise NoSuchAlgorithmException or
 * NoSuchPaddingException to the caller. The static selectConfig helper sorts a stream's format and
 * size into a SurfaceType and a SurfaceSize bucket. It then wraps them with an option into a
 * StreamSurfaceConfig. Instances hold no state beyond the final kind.
 */
package unnamed;

import android.content.Context;
import android.util.Size;

import com.google.android.gms.internal.measurement.zzags;
import com.google.android.gms.internal.measurement.zzagy;
import com.google.android.gms.internal.measurement.zzahw;
import com.google.android.gms.internal.measurement.zzaic;
import com.google.firebase.iid.Registrar;

import java.lang.ref.ReferenceQueue;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.NoSuchPaddingException;

public class MultiTypeFactory implements MessageDigestFactory, ByteRangeCopier, CipherFactory, ElementResolver, StateListener, KeyAgreementFactory,VersionProvider, ComponentCreator, OpenHelperFactory, AlgorithmParametersFactory, ValueSupplier{
    /**
     * Kinds 1, 2 and 3 match no case in createComponent or get, so these three instances behave
     * identically.
     */
    public static final MultiTypeFactory cleaner = new MultiTypeFactory(1);
    public static final MultiTypeFactory cleanerAlt = new MultiTypeFactory(2);
    public static final MultiTypeFactory cleanerThird = new MultiTypeFactory(3);
    /**
     * In createComponent, kind 4 delegates to the Registrar lambda and kind 5 returns a new
     * DefaultComponent.
     */
    public static final MultiTypeFactory registrarComponent = new MultiTypeFactory(4);
    public static final MultiTypeFactory fiveFactory = new MultiTypeFactory(5);
    /**
     * Kinds 20 to 29 choose what get returns; 20 and 29 have no case of their own and reach the
     * default branch.
     */
    public static final MultiTypeFactory defaultFlag = new MultiTypeFactory(20);
    public static final MultiTypeFactory booleanFlag = new MultiTypeFactory(21);
    public static final MultiTypeFactory intFlag = new MultiTypeFactory(22);
    public static final MultiTypeFactory measurementFlag = new MultiTypeFactory(23);
    public static final MultiTypeFactory measurementOption = new MultiTypeFactory(24);
    public static final MultiTypeFactory measurementSetting = new MultiTypeFactory(25);
    public static final MultiTypeFactory extensionFlag = new MultiTypeFactory(26);
    public static final MultiTypeFactory truncatedIntFlag = new MultiTypeFactory(28);
    public static final MultiTypeFactory fallbackFlag = new MultiTypeFactory(29);
    /**
     * Read only by the switches in createComponent and get; every other method ignores it.
     */
    public final int kind;
    public MultiTypeFactory(int kind) {
        this.kind = kind;
    }
    public static StreamSurfaceConfig newConfig(SurfaceType type, SurfaceSize surfaceSize, StreamOption option) {
        return new StreamSurfaceConfig(type, surfaceSize, option);
    }
    /**
     * Same as newConfig with StreamSurfaceConfig.defaultOption as the option.
     */
    public static StreamSurfaceConfig defaultConfig(SurfaceType type, SurfaceSize surfaceSize) {
        return newConfig(type, surfaceSize, StreamSurfaceConfig.defaultOption);
    }

    /**
     * A mode of 1 takes precedence over the query method, and FEATURE_COMBINATION_TABLE comes
     * next; anything else goes through the VGA, PREVIEW, RECORD and MAXIMUM area thresholds. A
     * size that fits no branch stays SurfaceSize.NOT_SUPPORT.
     */
    public static StreamSurfaceConfig selectConfig(int format, Size size, SizeDefinition definition, int mode,
                                   QueryMethod queryMethod, StreamOption option) {
        LinkedHashMap maximumSizes = definition.maximumSizes;
        // Formats missing from formatTypes are treated as PRIV.
        SurfaceType type = (SurfaceType) StreamSurfaceConfig.formatTypes.get(format);
        if (type == null) {
            type = SurfaceType.PRIV;
        }
        SurfaceSize surfaceSize = SurfaceSize.NOT_SUPPORT;
        Size defaultSize = SizeUtils.defaultSize;
        // Outside the feature-table branch, sizes are compared by pixel area only, so two sizes
        // with different aspect ratios but equal area land in the same bucket.
        int area = size.getHeight() * size.getWidth();
        // Mode 1 has only two buckets: up to the format's 720p entry the size is S720P_16_9, up to
        // its 1440p entry S1440P_4_3, and anything larger stays NOT_SUPPORT.
        if (mode == 1) {
            if (area <= SizeUtils.getArea((Size) definition.s720pSizes.get(format))) {
                surfaceSize = SurfaceSize.S720P_16_9;
            }
            else if (area <= SizeUtils.getArea((Size) definition.s1440pSizes.get(format))) {
                surfaceSize = SurfaceSize.S1440P_4_3;
            }
        }
        else if (queryMethod == QueryMethod.FEATURE_COMBINATION_TABLE) {
            Size maximum = (Size) maximumSizes.get(format);
            // Here sizes must match exactly rather than by area, and the first equal entry in
            // featureSizes wins.
            for (SurfaceSize candidate : StreamSurfaceConfig.featureSizes) {
                if (size.equals(candidate.getSize())) {
                    surfaceSize = candidate;
                    break;
                }
            }
            // An exact match with the format's maximum size is the only way to reach MAXIMUM in
            // this branch.
            if (surfaceSize == SurfaceSize.NOT_SUPPORT && size.equals(maximum)) {
                surfaceSize = SurfaceSize.MAXIMUM;
            }
        }
        else if (area <= SizeUtils.getArea(definition.vgaSize)) {
            surfaceSize = SurfaceSize.VGA;
        }
        else if (area <= definition.previewSize.getHeight() * definition.previewSize.getWidth()) {
            surfaceSize = SurfaceSize.PREVIEW;
        }
        else if (area <= definition.recordSize.getHeight() * definition.recordSize.getWidth()) {
            surfaceSize = SurfaceSize.RECORD;
        }
        else {
            Size maximum = (Size) maximumSizes.get(format);
            Size ultraMaximum = (Size) definition.ultraMaximumSizes.get(format);
            // A format with no maximum entry counts as within the maximum, so its large sizes
            // become MAXIMUM unless mode is 2.
            boolean withinMaximum = maximum == null || area <= maximum.getHeight() * maximum.getWidth();
            // Mode 2 skips MAXIMUM entirely and can only yield ULTRA_MAXIMUM; with no
            // ultra-maximum entry, or above it, the result is NOT_SUPPORT.
            if (withinMaximum && mode != 2) {
                surfaceSize = SurfaceSize.MAXIMUM;
            }
            else if (ultraMaximum != null && area <= ultraMaximum.getHeight() * ultraMaximum.getWidth()) {
                surfaceSize = SurfaceSize.ULTRA_MAXIMUM;
            }
        }
        return newConfig(type, surfaceSize, option);
    }
    @Override
    public MessageDigest getMessageDigest(String algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm);
    }
    @Override
    public byte[] copyRange(int offset, int length, byte[] bytes) {
        // Arrays.copyOfRange pads with zero bytes when offset + length runs past the array end. It
        // throws when offset is negative or beyond the array length, or when length is negative.
        return Arrays.copyOfRange(bytes, offset, offset + length);
    }
    @Override
    public Cipher getCipher(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(transformation);
    }
    @Override
    public Object resolve(ElementLookup lookup) {
        // Tries primaryKey first and consults fallbackKey only when that lookup returns null, so
        // the result is null when neither key is found.
        ResolvedElement element = (ResolvedElement) lookup.find(ByteConverter.primaryKey);
        if (element != null) {
            return element;
        }
        return (ResolvedElement) lookup.find(ByteConverter.fallbackKey);
    }
    /**
     * Close and event notifications are accepted and ignored.
     */
    @Override
    public void onClosed() {
    }
    @Override
    public void onEvent(int code, Object payload) {
    }
    @Override
    public KeyAgreement getKeyAgreement(String algorithm) throws NoSuchAlgorithmException {
        return KeyAgreement.getInstance(algorithm);
    }
    /**
     * Reports version 1 for every kind.
     */
    @Override
    public int getVersion() {
        return 1;
    }
    @Override
    public Object createComponent(ComponentSource source) {
        // Any kind other than 4 or 5, including kinds 1 to 3 and 20 to 29, builds a new cleanup
        // registry.
        switch (this.kind) {
            case 4:
                return Registrar._lambda$getComponents$1$Registrar(source);
            case 5:
                return new DefaultComponent();
            default: {
                // Each call creates a separate registry and its own cleaner thread; nothing is
                // reused between calls.
                CleanupRegistry registry = new CleanupRegistry();
                CleanupCallback callback = new CleanupCallback(5);
                ReferenceQueue referenceQueue = registry.queue;
                Set set = registry.references;
                // Registers a tracked reference to the registry itself, built on the same queue
                // and set that the cleaner task receives below.
                set.add(new TrackedReference(registry, referenceQueue, set, callback));
                CleanerTask task = new CleanerTask(25, referenceQueue, set);
                Thread thread = new Thread(task, "MlKitCleaner");
                // Marked daemon so this background thread does not keep the JVM from exiting.
                thread.setDaemon(true);
                thread.start();
                return registry;
            }
        }
    }
    @Override
    public OpenHelper createHelper(OpenHelperConfig config) {
        // Each config field is cast to the concrete type the helper constructor expects; a config
        // holding other types fails here with ClassCastException.
        return new FrameworkOpenHelper((Context)config.context, (String)config.name, (OpenHelperCallback)config.callback, config.useNoBackupDirectory, config.allowDataLossOnRecovery);
    }
    @Override
    public AlgorithmParameters getAlgorithmParameters(String algorithm) throws NoSuchAlgorithmException {
        return AlgorithmParameters.getInstance(algorithm);
    }
    @Override
    public Signature getSignature(String algorithm) throws NoSuchAlgorithmException {
        return Signature.getInstance(algorithm);
    }
    @Override
    public KeyFactory getKeyFactory(String algorithm) throws NoSuchAlgorithmException {
        return KeyFactory.getInstance(algorithm);
    }
    @Override
    public Object get() {
        // Each branch returns one flag value; kinds without a case, such as 20, 29 and the kinds 1
        // to 5, take the default branch.
        switch(this.kind) {
            case 21: {
                boolean enabled = zzagy.zzb();
                // Boxed as a Boolean so it fits the Object return type.
                return new Boolean(enabled);
            }
            case 22: {
                List registered = FlagRegistry.all;
                // Kinds 22 and 28 narrow their values with an int cast before boxing; if the
                // source value is a long, its higher bits are dropped.
                return (int) zzags.zzaq();
            }
            case 23: {
                List registered = FlagRegistry.all;
                return zzags.zzW();
            }
            case 24: {
                List registered = FlagRegistry.all;
                return zzags.zzax();
            }
            case 25: {
                List registered = FlagRegistry.all;
                return zzags.zzav();
            }
            case 26: {
                List registered = FlagRegistry.all;
                return zzaic.zzb();
            }
            case 28: {
                List registered = FlagRegistry.all;
                return (int) zzags.zzZ();
            }
            default: {
                List registered = FlagRegistry.all;
                return zzahw.zza();
            }
        }
    }
}
