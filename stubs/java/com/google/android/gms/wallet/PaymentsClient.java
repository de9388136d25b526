package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Pay (play-services-wallet, not served here; a payment service is not rebuilt): there is no Google Pay account on this device, so it is never ready to pay and a payment
 * request ends cancelled, unpaid.
 */
public class PaymentsClient {
    PaymentsClient() {
    }

    /**
     * Fails at once without showing a payment sheet, unlike Google Pay.
     */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(false);
    }
}
