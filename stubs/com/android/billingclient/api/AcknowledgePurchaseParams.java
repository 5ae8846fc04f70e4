// Stand-in for the Play Billing library: no store on this host; every purchase flow ends unpaid.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
