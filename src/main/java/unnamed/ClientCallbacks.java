/*
 * One class serves many unrelated callback interfaces. Each instance keeps a kind number and one
 * untyped target, and every interface method casts target to the type it needs, so an instance
 * only works for the calls that match the object it was built with. The barcode getters read
 * fields of a zzu target and wrap them in small value objects. The other methods pass task,
 * bitmap, error or event results on to their target.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.internal.mlkit_vision_barcode.zzn;
import com.google.android.gms.internal.mlkit_vision_barcode.zzo;
import com.google.android.gms.internal.mlkit_vision_barcode.zzq;
import com.google.android.gms.internal.mlkit_vision_barcode.zzr;
import com.google.android.gms.internal.mlkit_vision_barcode.zzs;
import com.google.android.gms.internal.mlkit_vision_barcode.zzu;
import com.google.android.gms.internal.wallet.zza;
import com.google.android.gms.internal.wallet.zzc;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;

public final class ClientCallbacks implements EventLogger, Continuation, ComponentProvider, OnSuccessListener, TransferErrorListener, BitmapCallback, ClientTaskCall, ScannedBarcode, OnCompleteListener {

    /**
     * Set by the constructor and read only by accept, where 0 selects the service request call and
     * any other value selects the wallet readiness call.
     */
    public final int kind;
    public Object target;

    public ClientCallbacks(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Builds a chain of cached providers in which each later one is made from earlier ones, so
     * these lines must stay in this order; the last provider becomes target. The third link is a
     * kind 4 ClientCallbacks over valueFactory, whose get() turns the held AppContextHolder into a
     * ContextComponent.
     */
    public ClientCallbacks(AppContextHolder contextHolder) {
        this.kind = 12;
        ValueFactory valueFactory = new ValueFactory(contextHolder, 8);
        ComponentProvider first = ProviderCache.of(new IndexedFactory(valueFactory, 12));
        ComponentProvider second = ProviderCache.of(new PairFactory(21, valueFactory, first));
        ComponentProvider third = ProviderCache.of(new ClientCallbacks(valueFactory, 4));
        ComponentProvider combined = ProviderCache.of(new TripleFactory(second, third, valueFactory, 4));
        this.target = ProviderCache.of(new IndexedFactory(combined, 9));
    }

    @Override
    public void logEvent(String origin, String name, Bundle bundle) {
        // Only an empty or null origin is accepted; any other origin goes to Logs.fail and nothing
        // is recorded. The accepted path records the bundle as event "_err" with origin "auto".
        if (!TextUtils.isEmpty(origin)) {
            ((EventClient) this.target).getClass();
            Logs.fail("Unexpected call on client side");
            return;
        }
        ((EventClient) this.target).recordEvent("auto", "_err", bundle);
    }

    public ClientCallbacks() {
        this.kind = 3;
    }

    @Override
    public void accept(Object client, Object taskCompletionSource) {
        TaskCompletionSource source = (TaskCompletionSource) taskCompletionSource;
        switch (this.kind) {
            case 0:
                zaa service = (ServiceStub) ((ServiceClient) client).getService();
                ServiceRequest serviceRequest = (ServiceRequest) this.target;
                // The request is written into the parcel before the transaction with code 1 is
                // sent, and the task is completed with a null result straight after sending,
                // without waiting for a reply.
                Parcel data = service.zaa();
                zac.zab(data, serviceRequest);
                service.zad(1, data);
                source.setResult(null);
                return;
            default:
                WalletClient walletClient = (WalletClient) client;
                IsReadyToPayRequest readyRequest = (IsReadyToPayRequest) this.target;
                walletClient.getClass();
                // The callback is built around the caller's completion source. It goes into the
                // parcel after the request and the client's request bundle, in that order, and the
                // code 14 call returns without completing the task here.
                ReadyToPayCallback callback = new ReadyToPayCallback(0, source);
                try {
                    zza walletService = (WalletServiceStub) walletClient.getService();
                    Bundle bundle = walletClient.getRequestBundle();
                    Parcel walletData = walletService.zza();
                    zzc.zzc(walletData, readyRequest);
                    zzc.zzc(walletData, bundle);
                    zzc.zzd(walletData, callback);
                    walletService.zzc(14, walletData);
                    return;
                } catch (RemoteException e) {
                    // If the remote call throws, the task is still completed through the
                    // callback's task source with Status.g and a false result rather than being
                    // left open.
                    Log.e("WalletClientImpl", "RemoteException during isReadyToPay", e);
                    Bundle emptyBundle = Bundle.EMPTY;
                    Boolean notReady = Boolean.FALSE;
                    TaskCompletionSource resultSource = callback.taskSource;
                    TaskResults.completeWithStatus(Status.g, notReady, resultSource);
                    return;
                }
        }
    }

    @Override
    public void onTransferError(String str, int i, Throwable th, byte[] bArr, Map map) {
        ((TransferHandler) this.target).onError(i, th, bArr);
    }

    @Override
    public ValueTriple getValueTriple() {
        // Each of these getters returns null when its nested zzu field is absent.
        zzn zzf = ((zzu) this.target).zzf;
        if (zzf != null) {
            return new ValueTriple(zzf.zzb, zzf.zzc, zzf.zzd);
        }
        return null;
    }

    @Override
    public ValuePair getValuePair() {
        zzo zzo = ((zzu) this.target).zzk;
        if (zzo != null) {
            return new ValuePair(zzo.zza, zzo.zzb);
        }
        return null;
    }

    @Override
    public int getFormat() {
        return ((zzu) this.target).zza;
    }

    @Override
    public String getRawValue() {
        return ((zzu) this.target).zzb;
    }

    @Override
    public int getValueType() {
        return ((zzu) this.target).zzd;
    }

    @Override
    public Rect getBoundingBox() {
        if (((zzu) this.target).zze == null) {
            return null;
        }
        // Bounds start at the opposite int extremes so the first point sets every bound. For
        // example, corners (2,5), (8,1) and (4,9) give left 2, top 1, right 8, bottom 9. An empty
        // array keeps the start values.
        int i1 = Integer.MAX_VALUE;
        int i2 = Integer.MIN_VALUE;
        int i3 = Integer.MAX_VALUE;
        int i4 = Integer.MIN_VALUE;
        int i5 = 0;
        while (true) {
            Point[] i6 = ((zzu) this.target).zze;
            if (i5 >= i6.length) {
                break;
            }
            Point i7 = i6[i5];
            i1 = Math.min(i1, i7.x);
            i2 = Math.max(i2, i7.x);
            i3 = Math.min(i3, i7.y);
            i4 = Math.max(i4, i7.y);
            i5++;
        }
        return new Rect(i1, i3, i2, i4);
    }

    @Override
    public Point[] getCornerPoints() {
        return ((zzu) this.target).zze;
    }

    @Override
    public UrlValue getUrl() {
        zzs zzj = ((zzu) this.target).zzj;
        if (zzj != null) {
            return new UrlValue(zzj.zzb);
        }
        return null;
    }

    @Override
    public TaggedPair getTaggedPair() {
        zzr zzr = ((zzu) this.target).zzh;
        if (zzr != null) {
            return new TaggedPair(zzr.zza, zzr.zzb, 1);
        }
        return null;
    }

    @Override
    public TaggedValue getTaggedValue() {
        zzq zzg = ((zzu) this.target).zzg;
        if (zzg != null) {
            return new TaggedValue(zzg.zzb, 0);
        }
        return null;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public void onComplete(Task task) {
        ((LaunchRequest) this.target).callback.onTaskComplete("launchApplication", task);
    }

    @Override
    public Object get() {
        // Works only when target is a ValueFactory whose value is an AppContextHolder, as the kind
        // 4 instance in the provider constructor is set up.
        Context context = ((AppContextHolder) ((ValueFactory) this.target).value).context;
        return new ContextComponent(context);
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        String str = (String) obj;
        ((TaskCompletionSource) this.target).setResult(new StringResult(str, null, null));
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        TokenCallWrapper callWrapper = (TokenCallWrapper) this.target;
        // A failed token task does not fail the chain: after logging, the wrapper continues with
        // the fixed string "NO_RECAPTCHA" in place of a real token.
        if (task.isSuccessful()) {
            return callWrapper.continueWithToken((String) task.getResult());
        }
        Throwable exception = task.getException();
        Checks.checkNotNull(exception);
        Log.e("RecaptchaCallWrapper", "Failed to get Recaptcha token, error - " + exception.getMessage() + "\n\n Failing open with a fake token.");
        return callWrapper.continueWithToken("NO_RECAPTCHA");
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        TagLogger logger = ImageTarget.LOG;
        Bitmap bitmap2 = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            float widthF = width;
            int height = bitmap.getHeight();
            // scale to a 16:9 frame, centred vertically
            int i = (int) ((widthF * 9.0f) / 16.0f + 0.5f);
            float f = (i - height) / 2.0f;
            RectF rectF = new RectF(0.0f, f, widthF, height + f);
            Bitmap.Config config = bitmap.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            bitmap2 = Bitmap.createBitmap(width, i, config);
            new Canvas(bitmap2).drawBitmap(bitmap, null, rectF, null);
        }
        ((ImageTarget) this.target).setImage(bitmap2, 0);
    }

    public ClientCallbacks(UrlValue urlValue, TaskCompletionSource taskCompletionSource) {
        this.kind = 5;
        this.target = taskCompletionSource;
    }
}
