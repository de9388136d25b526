package com.google.android.gms.wallet;

import android.content.Context;

/** Stand-in for Google Pay (play-services-wallet, not served here; a payment service is not rebuilt): the entry point that gives the payments client. */
public final class Wallet {
    private Wallet() {
    }

    /**
     * The context and options are ignored here, unlike the library.
     */
    public static PaymentsClient getPaymentsClient(Context context, WalletOptions options) {
        return new PaymentsClient();
    }

    public static final class WalletOptions {
        private WalletOptions() {
        }

        public static final class Builder {
            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }
}
