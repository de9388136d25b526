package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Pay (play-services-wallet, not served here; a payment service is not rebuilt): a payment request, as its JSON or as the values of its builder. */
public final class PaymentDataRequest {
    private String json;
    private TransactionInfo transactionInfo;
    private final List<Integer> allowedPaymentMethods = new ArrayList<>();
    private CardRequirements cardRequirements;
    private PaymentMethodTokenizationParameters tokenizationParameters;

    private PaymentDataRequest() {
    }

    public static PaymentDataRequest fromJson(String json) {
        PaymentDataRequest request = new PaymentDataRequest();
        request.json = json;
        return request;
    }

    public static Builder newBuilder() {
        return new PaymentDataRequest().new Builder();
    }

    public final class Builder {
        public Builder setTransactionInfo(TransactionInfo info) {
            transactionInfo = info;
            return this;
        }

        public Builder addAllowedPaymentMethod(int method) {
            allowedPaymentMethods.add(method);
            return this;
        }

        public Builder setCardRequirements(CardRequirements requirements) {
            cardRequirements = requirements;
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            tokenizationParameters = parameters;
            return this;
        }

        public PaymentDataRequest build() {
            return PaymentDataRequest.this;
        }
    }
}
