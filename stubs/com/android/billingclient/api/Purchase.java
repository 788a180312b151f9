// Stand-in for Play Billing's com.android.billingclient.api.Purchase (Play Billing is not served):
// only the members this app calls; the stand-in's purchases are always completed.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {
    private final String sku;

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    Purchase(String sku) {
        this.sku = sku;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}
