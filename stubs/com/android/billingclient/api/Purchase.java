// Stand-in for the Play Billing library: no store on this host; every purchase flow ends unpaid.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final List<String> products;

    Purchase(String orderId, String purchaseToken, List<String> products) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.products = products;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }
}
