package com.google.android.gms.wallet.contract;

import com.google.android.gms.common.api.Status;

/** Stand-in for Google Pay (play-services-wallet, not served here; a payment service is not rebuilt): the outcome of a Google Pay task, its status and result. */
public final class ApiTaskResult<T> {
    private final T result;
    private final Status status;

    public ApiTaskResult(T result, Status status) {
        this.result = result;
        this.status = status;
    }

    public T getResult() {
        return result;
    }

    public Status getStatus() {
        return status;
    }
}
