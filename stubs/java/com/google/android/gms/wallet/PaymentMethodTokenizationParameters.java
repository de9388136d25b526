package com.google.android.gms.wallet;

import android.os.Bundle;

/** Stand-in for Google Pay (play-services-wallet, not served here; a payment service is not rebuilt): how the card is tokenized for the payment gateway. */
public final class PaymentMethodTokenizationParameters {
    private int tokenizationType;
    private final Bundle parameters = new Bundle();

    private PaymentMethodTokenizationParameters() {
    }

    public static Builder newBuilder() {
        return new PaymentMethodTokenizationParameters().new Builder();
    }

    public final class Builder {
        public Builder setPaymentMethodTokenizationType(int type) {
            tokenizationType = type;
            return this;
        }

        public Builder addParameter(String name, String value) {
            parameters.putString(name, value);
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return PaymentMethodTokenizationParameters.this;
        }
    }
}
