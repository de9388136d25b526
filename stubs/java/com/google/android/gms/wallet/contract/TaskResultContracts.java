package com.google.android.gms.wallet.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.PaymentData;

/**
 * Stand-in for Google Pay (play-services-wallet, not served here; a payment service is not rebuilt): the contract that turns a payment task into its result. The stand-in's tasks are complete
 * at once and need no Google Pay sheet, so the result is given without starting an activity.
 */
public final class TaskResultContracts {
    private TaskResultContracts() {
    }

    public static class GetPaymentDataResult extends ActivityResultContract<Task<PaymentData>, ApiTaskResult<PaymentData>> {
        @Override
        public Intent createIntent(Context context, Task<PaymentData> task) {
            return new Intent();
        }

        @Override
        public SynchronousResult<ApiTaskResult<PaymentData>> getSynchronousResult(Context context, Task<PaymentData> task) {
            if (task.isSuccessful()) {
                return new SynchronousResult<>(new ApiTaskResult<>(task.getResult(), Status.RESULT_SUCCESS));
            }
            Exception e = task.getException();
            return new SynchronousResult<>(new ApiTaskResult<>(null, e instanceof ApiException ? ((ApiException) e).getStatus() : Status.RESULT_INTERNAL_ERROR));
        }

        @Override
        public ApiTaskResult<PaymentData> parseResult(int resultCode, Intent intent) {
            // The result code and intent are ignored, so every result reads as cancelled, unlike
            // the library, which reads the payment data from the intent when the result is OK.
            return new ApiTaskResult<>(null, Status.RESULT_CANCELED);
        }
    }
}
