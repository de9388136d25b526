/*
 * Adapts one object to several callback and provider interfaces. Each constructor pairs a numeric
 * type tag with a target object, and each method casts target to the class it needs without
 * checking, so calling a method on an adapter built for another target throws ClassCastException.
 * Type 3 keeps an EnumMap from ConsentPurpose to ConsentStatus that the setters fill and toString
 * encodes. Type 5 keeps a RecaptchaAction that then() runs once a client task succeeds, and type 7
 * keeps a TaskCompletionSource that onFailure completes. Only toString and get branch on the tag;
 * the logging, request and connection callbacks go straight to target.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.measurement.zzr;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaTasksClient;

import java.util.EnumMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CallbackAdapter implements ConnectionStateListener, RequestStateListener, Continuation, OnFailureListener, zzr, ValueProvider, ServiceProvider {
    /**
     * Set to 3, 5 or 7 by the dedicated constructors, to 6 by fromString, or to any value through
     * the two-argument constructor; toString treats only 3 specially and get treats only 9
     * specially.
     */
    public final int type;
    /**
     * Fixed at construction, but a type 3 map stays mutable through the consent setters.
     */
    public final Object target;

    /**
     * The helper is not kept; the completion source is what onFailure later completes.
     */
    public CallbackAdapter(RecaptchaTokenHelper helper, TaskCompletionSource completionSource) {
        this.type = 7;
        this.target = completionSource;
    }

    /**
     * Entries are copied into a new map, so later setters leave the caller's map untouched; an
     * empty argument gives the same state as the no-argument constructor.
     */
    public CallbackAdapter(EnumMap enumMap) {
        this.type = 3;
        this.target = new EnumMap(ConsentPurpose.class);
        ((EnumMap) this.target).putAll(enumMap);
    }

    public CallbackAdapter() {
        this.type = 3;
        this.target = new EnumMap(ConsentPurpose.class);
    }

    /**
     * Only the action is kept; source is checked for null, throwing NullPointerException, and then
     * dropped.
     */
    public CallbackAdapter(RecaptchaSource source, RecaptchaAction action) {
        this.type = 5;
        this.target = action;
        Objects.requireNonNull(source);
    }

    public CallbackAdapter(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Only a string of exactly one character is decoded, through ConsentModes.fromChar; null,
     * empty or longer input such as "ab" gives ConsentMode.UNINITIALIZED, and the result is
     * wrapped with tag 6.
     */
    public static CallbackAdapter fromString(String value) {
        ConsentMode mode = !TextUtils.isEmpty(value) && value.length() <= 1 ? ConsentModes.fromChar(value.charAt(0)) : ConsentMode.UNINITIALIZED;
        return new CallbackAdapter(mode, 6);
    }

    @Override
    public final void logEvent(String appId, String name, Bundle params) {
        // Without an app id the event cannot be dispatched, so it is only reported on the
        // runtime's error channel, or silently dropped when there is no runtime; otherwise a
        // DispatchTask carrying this adapter and the arguments is queued on the bridge worker.
        if (TextUtils.isEmpty(appId)) {
            MeasurementRuntime runtime = ((MeasurementBridge) this.target).runtime;
            if (runtime != null) {
                RuntimeLogger logger = runtime.logger;
                MeasurementRuntime.checkInitialized(logger);
                logger.error.logArg(name, "AppId not known when logging event");
            }

        } else {
            ((MeasurementBridge) this.target).getWorker().submit(new DispatchTask(this, appId, name, params, 9));
        }
    }

    @Override
    public final void onRequestReplaced(String requestId, long requestTime, long startTime, long endTime) {
        PendingRequest request = (PendingRequest) this.target;
        try {
            // The request is finished with the fixed status code 2103, and the observers below
            // receive that same code.
            Status status = new Status(2103, null, null, null);
            request.setResult(new FetchResult(request, status));
        } catch (IllegalStateException e) {
            ComponentLogger logger = RequestLog.LOGGER;
            Object[] args = new Object[0];
            Log.e(logger.tag, logger.format("Result already set when calling onRequestReplaced", args), e);
        }

        // Iterating a CopyOnWriteArrayList walks a snapshot, so observers that change the listener
        // list during the call cause no ConcurrentModificationException.
        for (RequestObserver observer : (CopyOnWriteArrayList<RequestObserver>) request.client.listeners) {
            observer.onRequestFinished(requestId, requestTime, 2103, startTime, endTime);
        }
    }

    @Override
    public final void onRequestCompleted(String requestId, long requestTime, int statusCode, Object data, long startTime, long endTime) {
        PendingRequest request = (PendingRequest) this.target;
        try {
            // Unlike onRequestReplaced, the caller's status code is used both for the result and
            // for every observer call.
            request.setResult(new FetchResult(new Status(statusCode, null, null, null)));
        } catch (IllegalStateException e) {
            ComponentLogger logger = RequestLog.LOGGER;
            Object[] args = new Object[0];
            Log.e(logger.tag, logger.format("Result already set when calling onRequestCompleted", args), e);
        }

        for (RequestObserver observer : (CopyOnWriteArrayList<RequestObserver>) request.client.listeners) {
            observer.onRequestFinished(requestId, requestTime, statusCode, startTime, endTime);
        }
    }

    /**
     * Stores a status for the purpose, replacing any earlier one; -20 and 0 both give API, and any
     * other unlisted code, such as 10, gives UNSET.
     */
    public final void setConsentFromCode(ConsentPurpose purpose, int code) {
        ConsentStatus status;
        switch (code) {
            case -30:
                status = ConsentStatus.TCF;
                break;
            case -20:
                status = ConsentStatus.API;
                break;
            case -10:
                status = ConsentStatus.MANIFEST;
                break;
            case 0:
                status = ConsentStatus.API;
                break;
            case 30:
                status = ConsentStatus.INITIALIZATION;
                break;
            default:
                status = ConsentStatus.UNSET;
        }

        ((EnumMap) this.target).put(purpose, status);
    }

    /**
     * EnumMap accepts a null status; toString then encodes that purpose as UNSET.
     */
    public final void setConsentStatus(ConsentPurpose purpose, ConsentStatus status) {
        ((EnumMap) this.target).put(purpose, status);
    }

    @Override
    public final void onConnected(Bundle bundle) {
        ((ClientConnection) this.target).handleConnected();
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        ((ClientConnection) this.target).onConnectionSuspended(cause);
    }

    /**
     * Logs the failure, then completes the pending token request. An AuthApiException whose error
     * code ends with UNAUTHORIZED_DOMAIN fails the task; any other exception yields a result with
     * all three values null, so the caller can go on without a token.
     */
    @Override
    public final void onFailure(Exception exception) {
        TaskCompletionSource completionSource = (TaskCompletionSource) this.target;
        StringBuilder builder = new StringBuilder();
        builder.append("Failed to get reCAPTCHA token with error [");
        builder.append(exception.getMessage());
        builder.append("]");
        builder.append("- calling backend without app verification");
        Log.e("hg6", builder.toString());
        if (!(exception instanceof AuthApiException) || !((AuthApiException) exception).errorCode.endsWith("UNAUTHORIZED_DOMAIN")) {
            completionSource.setResult(new RecaptchaTokenResult(null, null, null));
        } else {
            completionSource.setException(exception);
        }
    }

    /**
     * A successful task supplies a RecaptchaTasksClient, and the task from running the stored
     * action is returned. A failure is passed to rg.m and becomes a failed task, except
     * RecaptchaConfigException, which is logged at INFO level (4) when enabled and turned into an
     * empty-string result.
     */
    @Override
    public final Object then(Task task) {
        if (task.isSuccessful()) {
            RecaptchaTasksClient client = (RecaptchaTasksClient) task.getResult();
            return client.executeTask((RecaptchaAction) this.target);
        } else {
            Exception exception = task.getException();
            rg.m(exception);
            if (!(exception instanceof RecaptchaConfigException)) {
                return Tasks.forException(exception);
            } else {
                if (Log.isLoggable("RecaptchaHandler", 4)) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("Ignoring error related to fetching recaptcha config - ");
                    builder.append(exception.getMessage());
                    Log.i("RecaptchaHandler", builder.toString());
                }

                return Tasks.forResult("");
            }
        }
    }

    @Override
    public final String toString() {
        switch (this.type) {
            case 3: {
                // Encodes the consent status of every purpose, prefixed with "1"
                StringBuilder builder = new StringBuilder("1");
                // Purposes are visited in enum declaration order, so each status code follows the
                // leading "1" at its purpose's position; a purpose never set counts as UNSET.
                for (ConsentPurpose purpose : ConsentPurpose.values()) {
                    ConsentStatus status = (ConsentStatus) ((EnumMap) this.target).get(purpose);
                    if (status == null) {
                        status = ConsentStatus.UNSET;
                    }
                    builder.append(status.code());
                }
                return builder.toString();
            }
            default:
                return super.toString();
        }
    }

    @Override
    public final Object get() {
        int type = this.type;
        Object target = this.target;
        // Type 9 unwraps another ValueProvider; any other type builds a new ContextService from
        // the ContextModule's context on each call.
        switch (type) {
            case 9: {
                ProvidedService service = (ProvidedService) ((ValueProvider) target).get();
                if (service == null) {
                    // If ProviderChecks.reportNull returns, null is still returned.
                    ProviderChecks.reportNull("Cannot return null from a non-@Nullable @Provides method");
                    service = null;
                }
                return service;
            }
            default: {
                Context context = ((ContextHolder) ((ContextModule) target).holder).context;
                return new ContextService(context);
            }
        }
    }

    @Override
    public final void zza(int level, String message, List args, boolean service, boolean external) {
        RuntimeComponent component = (LogBridge) this.target;
        RuntimeLogger logger;
        LogChannel channel;
        switch (level - 1) {
            case 0:
                logger = ((MeasurementRuntime) component.owner).logger;
                MeasurementRuntime.checkInitialized(logger);
                channel = logger.verbose;
                break;
            case 1:
                if (service) {
                    logger = ((MeasurementRuntime) component.owner).logger;
                    MeasurementRuntime.checkInitialized(logger);
                    channel = logger.serviceError;
                } else if (external) {
                    logger = ((MeasurementRuntime) component.owner).logger;
                    MeasurementRuntime.checkInitialized(logger);
                    channel = logger.error;
                } else {
                    logger = ((MeasurementRuntime) component.owner).logger;
                    MeasurementRuntime.checkInitialized(logger);
                    channel = logger.internalError;
                }
                break;
            case 2:
            default:
                logger = ((MeasurementRuntime) component.owner).logger;
                MeasurementRuntime.checkInitialized(logger);
                channel = logger.info;
                break;
            case 3:
                logger = ((MeasurementRuntime) component.owner).logger;
                MeasurementRuntime.checkInitialized(logger);
                channel = logger.debug;
                break;
            case 4:
                if (service) {
                    logger = ((MeasurementRuntime) component.owner).logger;
                    MeasurementRuntime.checkInitialized(logger);
                    channel = logger.serviceWarning;
                } else if (external) {
                    logger = ((MeasurementRuntime) component.owner).logger;
                    MeasurementRuntime.checkInitialized(logger);
                    channel = logger.warning;
                } else {
                    logger = ((MeasurementRuntime) component.owner).logger;
                    MeasurementRuntime.checkInitialized(logger);
                    channel = logger.internalWarning;
                }
        }

        // One to three arguments are forwarded; any other count, such as zero or four, logs the
        // message alone.
        int size = args.size();
        if (size != 1) {
            if (size != 2) {
                if (size != 3) {
                    channel.log(message);
                } else {
                    channel.logArgs(message, args.get(0), args.get(1), args.get(2));
                }
            } else {
                channel.logArgs(message, args.get(0), args.get(1));
            }
        } else {
            Object arg = args.get(0);
            // The single-argument form takes the argument before the message, the same order
            // logEvent uses.
            channel.logArg(arg, message);
        }

    }
}
