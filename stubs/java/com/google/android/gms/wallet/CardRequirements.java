package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for Google Pay (play-services-wallet, not served here; a payment service is not rebuilt): the card networks a payment takes and whether it needs the billing address. */
public final class CardRequirements {
    private boolean billingAddressRequired;
    private final List<Integer> allowedCardNetworks = new ArrayList<>();

    private CardRequirements() {
    }

    public static Builder newBuilder() {
        return new CardRequirements().new Builder();
    }

    public final class Builder {
        public Builder setBillingAddressRequired(boolean required) {
            billingAddressRequired = required;
            return this;
        }

        public Builder addAllowedCardNetworks(Collection<Integer> networks) {
            allowedCardNetworks.addAll(networks);
            return this;
        }

        public CardRequirements build() {
            return CardRequirements.this;
        }
    }
}
