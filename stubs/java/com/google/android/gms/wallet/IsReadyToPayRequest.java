package com.google.android.gms.wallet;

/** Stand-in for Google Pay (play-services-wallet, not served here; a payment service is not rebuilt): a ready-to-pay question, kept as its JSON. */
public final class IsReadyToPayRequest {
    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }
}
