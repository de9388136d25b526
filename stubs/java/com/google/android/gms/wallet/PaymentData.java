package com.google.android.gms.wallet;

/** Stand-in for Google Pay (play-services-wallet, not served here; a payment service is not rebuilt): the data of a payment the user approved (never made here). */
public final class PaymentData {
    /**
     * Has no JSON or intent accessors, unlike the library's PaymentData.
     */
    private PaymentData() {
    }
}
