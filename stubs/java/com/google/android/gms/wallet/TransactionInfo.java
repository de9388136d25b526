package com.google.android.gms.wallet;

/** Stand-in for Google Pay (play-services-wallet, not served here; a payment service is not rebuilt): a payment's total price, its status and currency. */
public final class TransactionInfo {
    private int totalPriceStatus;
    private String totalPrice, currencyCode;

    private TransactionInfo() {
    }

    public static Builder newBuilder() {
        return new TransactionInfo().new Builder();
    }

    public final class Builder {
        public Builder setTotalPriceStatus(int status) {
            totalPriceStatus = status;
            return this;
        }

        public Builder setTotalPrice(String price) {
            totalPrice = price;
            return this;
        }

        public Builder setCurrencyCode(String code) {
            currencyCode = code;
            return this;
        }

        public TransactionInfo build() {
            return TransactionInfo.this;
        }
    }
}
