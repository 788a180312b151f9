// Stand-in for Play Billing's com.android.billingclient.api.SkuDetails (Play Billing is not
// served): only the members this app calls.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
