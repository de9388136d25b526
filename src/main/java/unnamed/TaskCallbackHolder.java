/*
 * Serves as one callback object for many unrelated Play services, Firebase Auth, Cast and
 * measurement tasks, and picks its behaviour from the constructor used and the kind code it
 * stores. Each instance carries two untyped slots, target and argument, which methods cast to
 * whatever types their task needs, so a holder works only with the methods that match how it was
 * built. The kind value selects a branch in onComplete and then, while the other methods ignore it
 * and rely on the slots alone. Instances also cooperate: a kind 6 holder removes tasks from
 * another holder's task map, and a kind 13 holder writes into another holder's argument.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.internal.cast.zza;
import com.google.android.gms.internal.cast.zzc;
import com.google.android.gms.internal.cast.zzff;
import com.google.android.gms.internal.firebase_auth_api.zzac;
import com.google.android.gms.internal.firebase_auth_api.zzaer;
import com.google.android.gms.internal.firebase_auth_api.zzaeu;
import com.google.android.gms.internal.firebase_auth_api.zzagb;
import com.google.android.gms.internal.firebase_auth_api.zzahs;
import com.google.android.gms.internal.firebase_auth_api.zzaij;
import com.google.android.gms.internal.firebase_auth_api.zzt;
import com.google.android.gms.internal.measurement.zzcy;
import com.google.android.gms.internal.measurement.zzo;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.recaptcha.Recaptcha;
import com.google.android.recaptcha.RecaptchaTasksClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.internal.GenericIdpActivity;
import com.google.firebase.auth.internal.RecaptchaActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

public final class TaskCallbackHolder implements ServiceCall, OnCompleteListener, SuccessCallback, Continuation, zzo, BitmapReceiver, StringLookup, FailureCallback, InstanceProvider {
    /**
     * Selects the branch taken in onComplete and then. Values with no case of their own fall
     * through to the default branches.
     */
    public final int kind;
    /**
     * Untyped slots whose contents depend on the constructor. Each method casts them without
     * checks, so calling a method on a holder built for another purpose fails with
     * ClassCastException or with a null slot.
     */
    public Object target;
    public Object argument;

    /**
     * Wraps a binder in whichever messenger type its interface descriptor names: a platform
     * Messenger goes into target, a MessengerCompatProxy into argument. Exactly one slot is
     * non-null after construction.
     */
    public TaskCallbackHolder(IBinder token) throws RemoteException {
        this.kind = 20;
        // Reading the descriptor is itself a binder call and can throw RemoteException.
        String descriptor = token.getInterfaceDescriptor();
        if (Objects.equals(descriptor, "android.os.IMessenger")) {
            this.target = new Messenger(token);
            this.argument = null;
        } else if (Objects.equals(descriptor, "com.google.android.gms.iid.IMessengerCompat")) {
            this.argument = new MessengerCompatProxy(token);
            this.target = null;
        } else {
            // Any other descriptor, including null, is logged and rejected with a RemoteException,
            // so no holder is built for an unrecognised binder.
            Log.w("MessengerIpcClient", "Invalid interface descriptor: ".concat(String.valueOf(descriptor)));
            throw new RemoteException();
        }
    }

    /**
     * Forwards one event to the interceptor held in target. A RemoteException is not propagated;
     * it is logged as a warning through the runtime reached from argument, and it is dropped
     * without a log when that runtime is null.
     */
    public final void sendEvent(String packageName, String eventName, Bundle extras, long timestamp) {
        try {
            ((zzcy) this.target).zze(packageName, eventName, extras, timestamp);
        } catch (RemoteException e) {
            MeasurementRuntime runtime = ((AppMeasurementDynamiteService) this.argument).a;
            if (runtime != null) {
                EventLogger logger = runtime.logger;
                // The logger is initialised before first use, as at every logging site in this
                // class.
                MeasurementRuntime.ensureInitialized(logger);
                logger.warning.logValue(e, "Event interceptor threw exception");
            }
        }
    }

    /**
     * Starts listening on a Cast namespace. It requires the channel to be in connection state 3,
     * sends the namespace and the client's context info to the service proxy, and then records the
     * completion source on the channel.
     */
    @Override
    public void accept(Object client, Object completion) {
        TaskCompletionSource source = (TaskCompletionSource) completion;
        CastChannelController channel = (CastChannelController) this.target;
        String namespace = (String) this.argument;
        BaseServiceClient serviceClient = (CastServiceClient) client;
        Checks.checkState("Not connected to device", channel.connectionState == 3);
        zza service = (CastServiceProxy) serviceClient.getService();
        ClientContextInfo contextInfo = zzff.zza(serviceClient.getContext());
        Parcel parcel = service.zza();
        parcel.writeString(namespace);
        zzc.zzc(parcel, contextInfo);
        service.zzd(5, parcel);
        // The check and the store happen under the channel lock, so two concurrent calls cannot
        // both claim the single pendingTask slot. The second call finds the slot taken and its
        // source is failed with status 2001.
        synchronized (channel.lock) {
            if (channel.pendingTask == null) {
                channel.pendingTask = source;
                return;
            }
            source.setException(StatusErrors.toException(new Status(2001, null, null, null)));
        }
    }

    /**
     * Returns a Play services availability code for a component, caching one result per minimum
     * APK version in the SparseIntArray in target. It returns 0 straight away for components that
     * do not need Play services.
     */
    public final int getAvailabilityCode(Context context, PlayServicesClient componentChecker) {
        Checks.checkNotNull(context);
        Checks.checkNotNull(componentChecker);

        if (!componentChecker.requiresGooglePlayServices()) {
            return 0;
        }

        int gmsMinVersion = componentChecker.getMinApkVersion();
        SparseIntArray cache = (SparseIntArray) this.target;
        synchronized (cache) {
            // -1 marks a missing entry, so a cached value is returned without asking Play services
            // again.
            int cachedVersion = cache.get(gmsMinVersion, -1);
            if (cachedVersion != -1) {
                return cachedVersion;
            }
        }

        SparseIntArray cache2 = (SparseIntArray) this.target;
        synchronized (cache2) {
            int result = -1;

            // A cached 0 for a higher minimum version is reused for a lower one. With {200: 0}
            // cached, a request for 100 returns 0 without calling PlayServicesAvailability, while
            // a request for 300 still makes the call.
            for (int i = 0; i < cache2.size(); i++) {
                int key = cache2.keyAt(i);
                if (key > gmsMinVersion && cache2.get(key) == 0) {
                    result = 0;
                    break;
                }
            }

            if (result == -1) {
                result = ((PlayServicesAvailability) this.argument).availabilityCode(context, gmsMinVersion);
            }

            // Both a reused 0 and a freshly computed code are cached under the requested version,
            // so the next identical request returns at the first lookup.
            cache2.put(gmsMinVersion, result);
            return result;
        }
    }

    /**
     * Handles a failed trigger URI registration. The trigger goes back on the registrar's pending
     * list and a retry is scheduled with a delay that doubles on each failure until it passes the
     * flag limit.
     */
    @Override
    public void onFailure(Throwable e) {
        TriggerRegistrar registrar = (TriggerRegistrar) this.argument;
        registrar.ensureOnWorkerThread();
        MeasurementRuntime runtime = (MeasurementRuntime) registrar.runtime;
        registrar.registering = false;
        registrar.pendingTriggers().add((TriggerUri) this.target);
        int retryLimit = (Integer) MeasurementFlags.TRIGGER_RETRY_LIMIT.get(null);
        // With a limit of 4, consecutive failures schedule retries after 1, 2 and 4 seconds. The
        // next failure sees 8 > 4, resets the delay to 1 and schedules nothing, leaving the
        // trigger queued.
        if (registrar.retryDelay > retryLimit) {
            registrar.retryDelay = 1;
            EventLogger logger = runtime.logger;
            MeasurementRuntime.ensureInitialized(logger);
            logger.warning.logPair("registerTriggerAsync failed. May try later. App ID, throwable",
                    EventLogger.masked(runtime.appIdentity().getAppId()), EventLogger.masked(e.toString()));
            return;
        }
        EventLogger logger = runtime.logger;
        MeasurementRuntime.ensureInitialized(logger);
        logger.warning.logTriple("registerTriggerAsync failed. App ID, delay in seconds, throwable",
                EventLogger.masked(runtime.appIdentity().getAppId()),
                EventLogger.masked(String.valueOf(registrar.retryDelay)), EventLogger.masked(e.toString()));
        int delay = registrar.retryDelay;
        // The delayed task is created once and reused for every later retry.
        if (registrar.retryTask == null) {
            registrar.retryTask = new DelayedTask(registrar, runtime, 1);
        }
        // The log reports the delay in seconds, and the value is multiplied by 1000 before
        // scheduling.
        registrar.retryTask.schedule(delay * 1000L);
        // Exponential back-off: double the delay for the next attempt.
        int currentDelay = registrar.retryDelay;
        registrar.retryDelay = currentDelay + currentDelay;
    }

    /**
     * Fails outstanding API calls and tasks with the given status. Entries whose Boolean flag is
     * false are left alone unless apiTaskOnly is true, in which case every entry is failed.
     */
    public final void failPendingResults(Status status, boolean apiTaskOnly) {
        HashMap<BasePendingResult<?>, Boolean> pendingCalls;
        Map<BasePendingResult<?>, Boolean> mPendingMethodCalls = (Map) this.target;
        synchronized (mPendingMethodCalls) {
            // Both maps are copied under their own locks and the copies are walked outside those
            // locks. Completions triggered by the failures, such as a kind 6 holder removing its
            // task from the task map, therefore cannot change a map while it is being iterated.
            pendingCalls = new HashMap<>(mPendingMethodCalls);
        }

        HashMap<TaskCompletionSource<?>, Boolean> pendingTasks;
        Map<TaskCompletionSource<?>, Boolean> mPendingMethodTasks = (Map) this.argument;
        synchronized (mPendingMethodTasks) {
            pendingTasks = new HashMap<>(mPendingMethodTasks);
        }

        for (Map.Entry<BasePendingResult<?>, Boolean> entry : pendingCalls.entrySet()) {
            if (apiTaskOnly || entry.getValue()) {
                entry.getKey().forceFailureUnlessReady(status);
            }
        }

        for (Map.Entry<TaskCompletionSource<?>, Boolean> entry : pendingTasks.entrySet()) {
            if (apiTaskOnly || entry.getValue().booleanValue()) {
                // trySetException leaves an already completed source unchanged, so a task that
                // finished in the meantime keeps its result.
                entry.getKey().trySetException(new ApiStatusException(status));
            }
        }
    }

    /**
     * Builds a Cast category string of the form prefix/APPID/namespaces//ALLOW_IPV6, keeping an
     * empty field where the ID or the namespace list is null. For example, both null gives
     * prefix////ALLOW_IPV6, ID abc alone gives prefix/ABC///ALLOW_IPV6, and namespace ns alone
     * gives prefix//ns//ALLOW_IPV6.
     */
    public final String buildCastCategory() {
        StringBuilder categoryBuilder = new StringBuilder("com.google.android.gms.cast.CATEGORY_CAST");
        String applicationId = (String) this.target;
        if (applicationId != null) {
            // The ID is upper-cased with Locale.ROOT before the hex check, so lower-case hex such
            // as ab12 is accepted and written as AB12.
            String normalizedAppId = applicationId.toUpperCase(Locale.ROOT);
            if (!normalizedAppId.matches("[A-F0-9]+")) {
                // A non-hex ID, and further down an empty namespace collection, go to
                // Errors.illegalArgument instead of producing a category.
                Errors.illegalArgument("Invalid application ID: ".concat(applicationId));
                return null;
            }
            categoryBuilder.append("/").append(normalizedAppId);
        }

        Collection namespaces = (Collection) this.argument;
        boolean hasNamespaces = namespaces != null;
        boolean isFirstNamespace = true;

        if (namespaces != null) {
            if (namespaces.isEmpty()) {
                Errors.illegalArgument("Must specify at least one namespace");
                return null;
            }

            hasNamespaces = applicationId != null;
            // With namespaces present, one slash fills the empty ID field when there is no ID and
            // one more precedes the list. This gives prefix//ns without an ID and prefix/ID/ns
            // with one.
            if (applicationId == null) {
                categoryBuilder.append("/");
            }

            categoryBuilder.append("/");
            for (Object obj : namespaces) {
                String namespace = (String) obj;
                PatternHolder.checkNamespace(namespace);
                // Namespaces are joined with commas; the flag skips the comma before the first
                // one.
                if (!isFirstNamespace) {
                    categoryBuilder.append(",");
                }
                isFirstNamespace = false;
                
                // A namespace rejected by SAFE_NAMESPACE is escaped character by character.
                // Letters, digits and _ - . : pass through, and anything else becomes % plus four
                // lower-case hex digits of its char value, so a space becomes %0020.
                if (!PatternHolder.SAFE_NAMESPACE.matcher(namespace).matches()) {
                    StringBuilder safeBuilder = new StringBuilder(namespace.length());
                    for (int i = 0; i < namespace.length(); i++) {
                        char c = namespace.charAt(i);
                        boolean isSafe = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') ||
                                         (c >= '0' && c <= '9') || c == '_' || c == '-' ||
                                         c == '.' || c == ':';
                        if (isSafe) {
                            safeBuilder.append(c);
                        } else {
                            safeBuilder.append(String.format("%%%04x", (int) c));
                        }
                    }
                    namespace = safeBuilder.toString();
                }
                categoryBuilder.append(namespace);
            }
        } else if (applicationId != null) {
            hasNamespaces = true;
        }

        // When namespaces is null these two checks add the slashes for the empty fields: one more
        // when no ID was written either, and one for the empty namespace field.
        if (hasNamespaces != true && namespaces == null) {
            categoryBuilder.append("/");
        }

        if (namespaces == null) {
            categoryBuilder.append("/");
        }

        categoryBuilder.append("//ALLOW_IPV6");
        return categoryBuilder.toString();
    }

    /**
     * Runs the completion step chosen by kind. Cases 1, 6 and the default only drop a finished
     * task from a tracking collection, while 9, 10 and 15 continue a Firebase Auth flow with the
     * task's result.
     */
    @Override
    public final void onComplete(Task task) {
        switch (this.kind) {
            case 1:
                PendingTaskRegistry pendingRegistry = (PendingTaskRegistry) this.target;
                TaskCompletionSource taskSource = (TaskCompletionSource) this.argument;
                synchronized (pendingRegistry.lock) {
                    pendingRegistry.pendingTasks.remove(taskSource);
                }
                break;
            case 6:
                // Removes the finished source from the map in the other holder's argument, the
                // same field failPendingResults walks as its task map, so the source is no longer
                // among the tasks it fails.
                TaskCallbackHolder registry = (TaskCallbackHolder) this.argument;
                TaskCompletionSource task2 = (TaskCompletionSource) this.target;
                ((Map) registry.argument).remove(task2);
                break;
            // Opens the sign-in URI from the task. If no activity handles a plain VIEW intent, the
            // case hands off to zzaer.zzb. Otherwise it uses a Custom Tabs intent when some
            // service answers the Custom Tabs action, and a plain browser VIEW intent tagged with
            // the package name when none does.
            case 9:
                GenericIdpActivity activity = (GenericIdpActivity) this.target;
                String packageName = (String) this.argument;
                AuthLogger logger = GenericIdpActivity.c;
                Intent intentBrowser = new Intent("android.intent.action.VIEW");
                if (activity.getPackageManager().resolveActivity(intentBrowser, 0) != null) {
                    List<ResolveInfo> customTabs =
                            activity.getPackageManager()
                            .queryIntentServices(
                                    new Intent("android.support.customtabs.action.CustomTabsService"), 0);
                    if (customTabs == null || customTabs.isEmpty()) {
                        Uri uri = (Uri) task.getResult();
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        intent.putExtra("com.android.browser.application_id", packageName);
                        Log.i("GenericIdpActivity", "Opening IDP Sign In link in a browser window.");
                        intent.addFlags(1073741824);
                        intent.addFlags(268435456);
                        activity.startActivity(intent);
                    } else {
                        // The Custom Tabs path takes both its intent and its start options from
                        // the object built by AudioOwner(1).
                        BrowserLaunchIntent customTabsIntent = new AudioOwner(1).build();
                        Log.i("GenericIdpActivity", "Opening IDP Sign In link in a custom chrome tab.");
                        Uri uri = (Uri) task.getResult();
                        Intent intent = (Intent) customTabsIntent.intent;
                        intent.setData(uri);
                        activity.startActivity(intent, (Bundle) customTabsIntent.options);
                    }
                } else {
                    Log.e("GenericIdpActivity", "Device cannot resolve intent for: android.intent.action.VIEW");
                    zzaer.zzb(activity, packageName);
                }
                break;
            // Uses the same launch logic for the reCAPTCHA URI, except that the Custom Tabs intent
            // also receives the two flags and neither launch path writes an info log.
            case 10:
                RecaptchaActivity activity2 = (RecaptchaActivity) this.target;
                String packageName2 = (String) this.argument;
                AuthLogger logger2 = RecaptchaActivity.c;
                Intent intentBrowser2 = new Intent("android.intent.action.VIEW");
                if (activity2.getPackageManager().resolveActivity(intentBrowser2, 0) != null) {
                    List<ResolveInfo> customTabs2 =
                            activity2.getPackageManager()
                            .queryIntentServices(
                                    new Intent("android.support.customtabs.action.CustomTabsService"), 0);
                    if (customTabs2 == null || customTabs2.isEmpty()) {
                        Uri uri2 = (Uri) task.getResult();
                        Intent intent2 = new Intent("android.intent.action.VIEW", uri2);
                        intent2.putExtra("com.android.browser.application_id", packageName2);
                        intent2.addFlags(1073741824);
                        intent2.addFlags(268435456);
                        activity2.startActivity(intent2);
                    } else {
                        BrowserLaunchIntent customTabsIntent2 = new AudioOwner(1).build();
                        Intent intent2 = (Intent) customTabsIntent2.intent;
                        intent2.addFlags(1073741824);
                        intent2.addFlags(268435456);
                        intent2.setData((Uri) task.getResult());
                        activity2.startActivity(intent2, (Bundle) customTabsIntent2.options);
                    }
                } else {
                    Log.e("RecaptchaActivity", "Device cannot resolve intent for: android.intent.action.VIEW");
                    zzaer.zzb(activity2, packageName2);
                }
                break;
            // Continues phone number verification once application identity validation finishes. A
            // failure stops the flow only for a blocked verification or an UNAUTHORIZED_DOMAIN
            // error code; otherwise the request goes ahead with an empty AppVerificationResult.
            case 15:
                PhoneVerificationRequest verifyPhoneNumber = (PhoneVerificationRequest) this.target;
                VerificationCallbacks linkKey = (VerificationCallbacks) verifyPhoneNumber.callbacks;
                if (!task.isSuccessful()) {
                    Throwable error = task.getException();
                    ContentValuesUtil.logConcat("Error while validating application identity: ", error != null ? error.getMessage() : "", "FirebaseAuth");
                    // For those two error types, a failure runnable carrying the error is executed
                    // on the request's executor, and no verification request is sent.
                    if (error != null && (error instanceof VerificationBlockedException || (error instanceof CodedAuthException && ((CodedAuthException) error).errorCode.endsWith("UNAUTHORIZED_DOMAIN")))) {
                        AppException authError = (AppException) error;
                        Log.e("FirebaseAuth", "Invoking verification failure callback for phone number/uid - +15555550100");
                        VerificationCallbacks phoneLinkKey = zzagb.zza("+15555550100", linkKey, null);
                        Executor executor = (Executor) verifyPhoneNumber.executor;
                        VerificationFailedRunnable errorRunnable = new VerificationFailedRunnable();
                        errorRunnable.callbacks = phoneLinkKey;
                        errorRunnable.error = authError;
                        executor.execute(errorRunnable);
                        return;
                    }
                    Log.e("FirebaseAuth", "Proceeding without any application identifier.");
                }

                FirebaseAuth firebaseAuth = (FirebaseAuth) this.argument;
                // A failed task yields an AppVerificationResult whose three fields are null, so
                // the request carries no handle or token.
                AppVerificationResult phoneSessionInfo = task.isSuccessful()
                        ? (AppVerificationResult) task.getResult()
                        : new AppVerificationResult((String) null, (String) null, (String) null);
                firebaseAuth.getClass();
                long timeout = (Long) verifyPhoneNumber.timeoutSeconds;

                // The auto-retrieval timeout must lie between 0 and 120 seconds inclusive. 120
                // passes, while 121 or -1 reach Errors.illegalArgument and nothing is sent.
                if (timeout >= 0L && timeout <= 120L) {
                    String phoneNumber = "+15555550100";
                    Checks.checkNotEmpty(phoneNumber);
                    String recaptchaVersion = phoneSessionInfo.recaptchaVersion;
                    String recaptchaToken = phoneSessionInfo.recaptchaToken;
                    String safeHandle = phoneSessionInfo.handle;
                    // The version may be replaced by NO_RECAPTCHA here, and the replacement also
                    // goes into the fallback session info built below.
                    if (zzac.zzc(recaptchaVersion) && firebaseAuth.f() != null && firebaseAuth.f().z()) {
                        recaptchaVersion = "NO_RECAPTCHA";
                    }

                    String tenantId = firebaseAuth.j;
                    AppHandle firebaseApp = firebaseAuth.a;
                    firebaseApp.checkNotDeleted();
                    boolean isInitialized = zzaeu.zza(firebaseApp.applicationContext);

                    zzaij sendRequest =
                            new zzaij(phoneNumber, timeout, false, null, tenantId, safeHandle, recaptchaToken, recaptchaVersion, isInitialized);
                    firebaseAuth.g.getClass();

                    VerificationCallbacks callbacks = linkKey;
                    // When there is no handle, and unless this request is already a fallback, the
                    // callbacks are wrapped in FallbackCallbacks holding the session info.
                    if (TextUtils.isEmpty(phoneSessionInfo.handle)) {
                        AppVerificationResult sessionInfo2 = new AppVerificationResult(safeHandle, recaptchaToken, recaptchaVersion);
                        if (!verifyPhoneNumber.isFallback) {
                            callbacks = new FallbackCallbacks(firebaseAuth, verifyPhoneNumber, sessionInfo2, linkKey);
                        }
                    }
                    firebaseAuth.e.zza(firebaseAuth.a, sendRequest, callbacks, (Activity) verifyPhoneNumber.activity, (Executor) verifyPhoneNumber.executor);
                } else {
                    Errors.illegalArgument("We only support 0-120 seconds for sms-auto-retrieval timeout");
                }
                break;
            default:
                // Removes the finished source from the TaskTracker's pending set while holding the
                // tracker's lock.
                TaskTracker tracker = (TaskTracker) this.target;
                TaskCompletionSource trackedSource = (TaskCompletionSource) this.argument;
                synchronized (tracker.lock) {
                    tracker.pendingTasks.remove(trackedSource);
                }
                break;
        }
    }

    /**
     * Records a successful trigger registration. The trigger's timestamp is stored per source, the
     * whole map is written back as a Bundle, the retry state is reset and the next trigger is
     * started.
     */
    @Override
    public final void onSuccess(Object result) {
        TriggerRegistrar checker = (TriggerRegistrar) this.argument;
        checker.ensureOnWorkerThread();
        MeasurementRuntime client = (MeasurementRuntime) checker.runtime;
        PreferenceStore googleService = client.storage;
        MeasurementRuntime.ensureCreated(googleService);

        SparseArray<Long> storedTriggers = googleService.triggerTimestamps();
        TriggerUri trigger = (TriggerUri) this.target;
        // A source that is already present has its timestamp overwritten, so the map keeps one
        // timestamp per source.
        storedTriggers.put(trigger.source, trigger.timestamp);

        PreferenceStore sameStore = client.storage;
        MeasurementRuntime.ensureCreated(sameStore);

        // The sparse array is flattened into parallel arrays in key order, so uriSources[i] and
        // uriTimestamps[i] describe the same entry. For example, sources 2 and 5 with timestamps
        // 10 and 20 give [2, 5] and [10, 20].
        int[] sources = new int[storedTriggers.size()];
        long[] timestamps = new long[storedTriggers.size()];
        for (int i = 0; i < storedTriggers.size(); i++) {
            sources[i] = storedTriggers.keyAt(i);
            timestamps[i] = (long) storedTriggers.valueAt(i);
        }

        Bundle triggerState = new Bundle();
        triggerState.putIntArray("uriSources", sources);
        triggerState.putLongArray("uriTimestamps", timestamps);
        sameStore.triggerUriState.set(triggerState);

        // Setting retryDelay back to 1 restarts the back-off that onFailure doubles.
        checker.registering = false;
        checker.retryDelay = 1;

        EventLogger logger = client.logger;
        MeasurementRuntime.ensureInitialized(logger);
        logger.verbose.logValue(trigger.uri, "Successfully registered trigger URI");
        // The next registration starts only after the state has been saved and reset.
        checker.registerNextTrigger();
    }

    /**
     * Chains a follow-up task. Kind 11 turns a fetched reCAPTCHA config into a reCAPTCHA tasks
     * client task, and the default branch may resend a messenger request.
     */
    @Override
    public final Object then(Task result) {
        switch (this.kind) {
            case 11:
                Task<RecaptchaTasksClient> fetchTask;
                // A failed config fetch becomes a failed task holding a RecaptchaSetupException
                // with the same message, with Checks.checkNotNull applied to the exception and its
                // message first.
                if (!result.isSuccessful()) {
                    Exception error = result.getException();
                    Checks.checkNotNull(error);
                    String errorMsg = error.getMessage();
                    Checks.checkNotNull(errorMsg);
                    fetchTask = Tasks.forException(new RecaptchaSetupException(errorMsg));
                } else {
                    zzahs config = (zzahs) result.getResult();
                    String siteKey = config.zza();
                    if (zzac.zzc(siteKey)) {
                        String configErrorMsg = TextConcat.concat("No Recaptcha Enterprise siteKey configured for tenant/project ", (String) this.target);
                        fetchTask = Tasks.forException(new RecaptchaSetupException(configErrorMsg));
                    } else {
                        String siteKeyPart = null;
                        List<String> segments = zzt.zza('/').zza((CharSequence) siteKey);
                        // Only a key that yields exactly four segments is usable, and its fourth
                        // segment becomes the key passed to Recaptcha. Segments projects, p, keys,
                        // K give K, while three segments or an empty fourth fail with Invalid
                        // siteKey format.
                        if (segments.size() == 4) {
                            siteKeyPart = segments.get(3);
                        }
                        if (TextUtils.isEmpty(siteKeyPart)) {
                            String formatErrorMsg = TextConcat.concat("Invalid siteKey format ", siteKey);
                            fetchTask = Tasks.forException(new Exception(formatErrorMsg));
                        } else {
                            if (Log.isLoggable("RecaptchaHandler", 4)) {
                                Log.i("RecaptchaHandler", "Successfully obtained site key for tenant " + ((String) this.target));
                            }

                            RecaptchaClientCache recaptchaHandler = (RecaptchaClientCache) this.argument;
                            RecaptchaClientFactory recaptchaWarmUpHelper = (RecaptchaClientFactory) recaptchaHandler.clientFactory;
                            AppHandle firebaseApp = (AppHandle) recaptchaHandler.app;
                            firebaseApp.checkNotDeleted();
                            Application app = (Application) firebaseApp.applicationContext;
                            recaptchaWarmUpHelper.getClass();
                            fetchTask = Recaptcha.fetchTaskClient(app, siteKeyPart);

                            RecaptchaClientCache self = (RecaptchaClientCache) this.argument;
                            String tenantKey = (String) this.target;
                            // The config and the fetch task are stored together under the cache
                            // lock, with the task keyed by the tenant in target. Only this
                            // successful path updates the cache.
                            synchronized (self.lock) {
                                self.config = config;
                                ((HashMap) self.clientTasks).put(tenantKey, fetchTask);
                            }
                        }
                    }
                }
                return fetchTask;
            default:
                MessengerRegistrar registrar = (MessengerRegistrar) this.target;
                Bundle registerParams = (Bundle) this.argument;
                registrar.getClass();
                Task<Bundle> returnTask = result;
                // Only a successful response whose bundle has the google.messenger key triggers a
                // second sendRequest with the registration params, and that result is unwrapped by
                // ResponseTransforms.UNWRAP. Anything else, failures included, is returned
                // unchanged.
                if (result.isSuccessful()) {
                    Bundle responseBundle = (Bundle) result.getResult();
                    if (responseBundle != null && responseBundle.containsKey("google.messenger")) {
                        returnTask = registrar.sendRequest(registerParams).onSuccessTask(SharedExecutors.DEFAULT, ResponseTransforms.UNWRAP);
                    }
                }
                return returnTask;
        }
    }

    /**
     * Looks up a value for the app ID in target among the RemoteConfigCache's per-app maps. It
     * returns null when the app has no map, the key is missing, or the stored value is null.
     */
    @Override
    public final String zza(String str) {
        Map eventParamsMap = (Map) ((RemoteConfigCache) this.argument).configsByApp.get((String) this.target);
        if (eventParamsMap != null && eventParamsMap.containsKey(str)) {
            return (String) eventParamsMap.get(str);
        }
        return null;
    }

    /**
     * Creates a new ExecutorBoundClient on each call, using the context in the ContextModule and
     * whatever executor the provider in argument supplies at that moment.
     */
    @Override
    public final Object zza() {
        Context context = ((ContextHolder) ((ContextModule) this.target).holder).context;
        Object executor = ((InstanceProvider) this.argument).zza();
        return new ExecutorBoundClient(context, (BackgroundExecutor) executor);
    }

    /**
     * Stores the bitmap in the argument of the holder in target and hands that holder to the fetch
     * task as its result before calling finish, so finish sees the bitmap already in place.
     */
    @Override
    public final void zza(Bitmap bitmap) {
        TaskCallbackHolder callbackHolder = (TaskCallbackHolder) this.target;
        callbackHolder.argument = bitmap;
        BitmapFetchTask encoder = (BitmapFetchTask) this.argument;
        encoder.result = callbackHolder;
        encoder.finish();
    }

    /**
     * Sets only the kind; both slots stay null and the boolean is ignored.
     */
    public TaskCallbackHolder(int kind, boolean frameService) {
        this.kind = kind;
    }

    /**
     * The order is crossed: service goes into target and inTarget into argument. The boolean is
     * ignored.
     */
    public TaskCallbackHolder(Object inTarget, Object service, int kindHelper, boolean isTargetNull) {
        this.kind = kindHelper;
        this.target = service;
        this.argument = inTarget;
    }

    /**
     * Kind 5 sets up the state getAvailabilityCode uses, an empty cache plus the shared
     * availability checker. Every other kind gets two synchronized WeakHashMaps, the call and task
     * maps failPendingResults reads, whose entries drop out once their keys are no longer strongly
     * reachable.
     */
    public TaskCallbackHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                PlayServicesAvailability instance = PlayServicesAvailability.INSTANCE;
                this.target = new SparseIntArray();
                this.argument = instance;
                break;
            default:
                this.target = Collections.synchronizedMap(new WeakHashMap());
                this.argument = Collections.synchronizedMap(new WeakHashMap());
                break;
        }
    }

    /**
     * A null wrapper leaves target null instead of failing.
     */
    public TaskCallbackHolder(ValueWrapper callback) {
        this.kind = 16;
        ValueWrapper adHelper = callback;
        this.target = adHelper == null ? null : adHelper.value;
    }

    /**
     * Fills the kind and both slots exactly as given, with no checks.
     */
    public TaskCallbackHolder(int kind, Object resultSet, Object resultInfo) {
        this.kind = kind;
        this.target = resultSet;
        this.argument = resultInfo;
    }

    /**
     * Matches case 15 of onComplete: the request goes in target and the non-null FirebaseAuth in
     * argument.
     */
    public TaskCallbackHolder(FirebaseAuth firebaseAuth, PhoneVerificationRequest verifyPhoneNumber) {
        this.kind = 15;
        this.target = verifyPhoneNumber;
        Objects.requireNonNull(firebaseAuth);
        this.argument = firebaseAuth;
    }

    /**
     * Matches case 6 of onComplete, which removes task from registry's argument map when it
     * completes.
     */
    public TaskCallbackHolder(TaskCallbackHolder registry, TaskCompletionSource task) {
        this.kind = 6;
        this.target = task;
        Objects.requireNonNull(registry);
        this.argument = registry;
    }

    /**
     * Builds a kind 13 holder for zza(Bitmap): target is the holder that receives the bitmap, and
     * argument is the fetch task to finish.
     */
    public TaskCallbackHolder(BitmapFetchTask messageFormatter, TaskCallbackHolder messageTracker) {
        this.kind = 13;
        this.target = messageTracker;
        Objects.requireNonNull(messageFormatter);
        this.argument = messageFormatter;
    }

    /**
     * Only argument is set; target stays null.
     */
    public TaskCallbackHolder(TriggerConfig trigger) {
        this.kind = 17;
        this.argument = trigger;
    }

    /**
     * Keeps the flags in target and starts argument as an empty list.
     */
    public TaskCallbackHolder(String[] flags) {
        this.kind = 3;
        this.target = flags;
        this.argument = new ArrayList();
        new HashMap();
    }
}
