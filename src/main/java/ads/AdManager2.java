/*
 * Keeps a single ads-removed flag in step with the billing library. Building the object opens the
 * billing connection; once setup succeeds, the remove-ads product details are fetched into a map
 * and the owned purchases are read. Purchases and restores start when a caller hands in a
 * listener. Each pending listener is held in a field and cleared just before it is called, so it
 * hears exactly one result. Every purchase list, whether from a purchase update or a query, goes
 * through readPurchases, which turns the flag on and tells the state listener once.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import util.LogUtil;

/**
 * The one "ads removed" state of the app, kept from Play Billing: the remove-ads purchase, its
 * restore, and its price. Results arrive on the main thread.
 */
public class AdManager2 implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "AdManager2";
    public static final String SKU_REMOVE_ADS = "xpc.android.remove.ads";
    /**
     * Created by the first getInstance call and kept from then on; the context of that first call
     * is the one the billing client is built with.
     */
    private static AdManager2 instance;

    /** responseCode 0 is success; otherwise message tells why it failed. */
    public interface ResultListener {
        void onResult(int responseCode, String message);
    }

    /** state 0: ads removed; 1: ads shown. */
    public interface StateListener {
        void onStateChanged(int state, String desc);
    }

    /**
     * Built with this object as the purchase listener, so the results of a launched purchase come
     * back to onPurchasesUpdated.
     */
    private final BillingClient billingClient;
    /**
     * Filled from the product-details callback and keyed by product id; setPurchaseListener cannot
     * start a purchase until SKU_REMOVE_ADS is in it.
     */
    private final HashMap<String, SkuDetails> skuDetails = new HashMap<>();
    private Activity activity;
    /**
     * Only ever changed from false to true, by readPurchases; nothing in this class sets it back.
     */
    private boolean adFree;
    /**
     * The pending purchase and restore listeners; each is set to null just before it is called.
     */
    private ResultListener purchaseListener;
    private ResultListener restoreListener;
    private StateListener stateListener;

    private AdManager2(Context context) {
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        // Connecting at once means the product details and owned purchases are requested as soon
        // as setup succeeds, with no caller needed.
        billingClient.startConnection(this);
    }

    /** The activity passed last is the one the purchase page opens from. */
    public static synchronized AdManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager2(context);
        }
        // Later calls neither build a new client nor, with a non-activity context, change the
        // stored activity.
        if (context instanceof Activity) {
            instance.activity = (Activity) context;
        }
        return instance;
    }

    public boolean isAdFree() {
        return adFree;
    }

    /** Null until billing has answered the product details. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    /** A listener starts the purchase of the remove-ads item; null drops a pending result. */
    public void setPurchaseListener(ResultListener listener) {
        purchaseListener = listener;
        if (listener == null) {
            return;
        }
        // With no product details no billing flow can be built, so the listener just set gets
        // BILLING_UNAVAILABLE at once and is cleared.
        SkuDetails sku = skuDetails.get(SKU_REMOVE_ADS);
        if (sku == null) {
            onPurchaseResult(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not ready");
            return;
        }
        // A launched flow reports through onPurchasesUpdated; only a launch that fails straight
        // away is reported from here.
        BillingResult result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(sku).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            onPurchaseResult(result.getResponseCode(), result.getDebugMessage());
        }
    }

    /** A listener starts a restore: the owned purchases are read again; null drops a pending result. */
    public void setRestoreListener(ResultListener listener) {
        restoreListener = listener;
        if (listener != null) {
            // The answer arrives in queryPurchases' callback, which hands it to this listener.
            queryPurchases();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        LogUtil.v(0, TAG, "billing setup " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // A failed setup leaves the product map empty and the flag unchanged;
            // onBillingServiceDisconnected only logs, so nothing here connects again.
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(SKU_REMOVE_ADS))
                .setType(BillingClient.SkuType.INAPP).build();
        // The result code is not checked: whatever list arrives is stored, and a null list stores
        // nothing.
        billingClient.querySkuDetailsAsync(params, (result, list) -> {
            if (list != null) {
                for (SkuDetails details : list) {
                    skuDetails.put(details.getSku(), details);
                }
            }
        });
        // Reads the purchases already owned, so the ads-removed state comes back at startup
        // without a restore request.
        queryPurchases();
    }

    @Override
    public void onBillingServiceDisconnected() {
        LogUtil.v(0, TAG, "billing disconnected");
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Purchases are read before the listener is told, so a caller that checks isAdFree in its
        // callback sees the new state; a cancelled or failed purchase still reaches the listener
        // with its code.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            readPurchases(purchases);
        }
        onPurchaseResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                readPurchases(purchases);
            }
            // Taken and cleared before the call, so a listener that sets a new restore listener
            // inside its callback starts a fresh query instead of being wiped; the setup-time
            // query finds no listener and stops here.
            ResultListener listener = restoreListener;
            restoreListener = null;
            if (listener == null) {
                return;
            }
            // A restore succeeds whenever the flag is on, even if this query failed after an
            // earlier read had found the purchase; otherwise a failed query passes on its own
            // code, and a successful query without the item gives ITEM_NOT_OWNED.
            if (adFree) {
                listener.onResult(BillingClient.BillingResponseCode.OK, "");
            } else if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onResult(result.getResponseCode(), result.getDebugMessage());
            } else {
                listener.onResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "No purchase to restore");
            }
        });
    }

    private void readPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Pending purchases are skipped because only PURCHASED counts; the !adFree test makes
            // the state listener fire once even when several matching purchases are in the list.
            if (purchase.getSkus().contains(SKU_REMOVE_ADS)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !adFree) {
                adFree = true;
                if (stateListener != null) {
                    stateListener.onStateChanged(0, "ads removed");
                }
            }
        }
    }

    private void onPurchaseResult(int responseCode, String message) {
        // Cleared before the call, so each started purchase gets one result and a billing answer
        // that arrives with no listener set is dropped.
        ResultListener listener = purchaseListener;
        purchaseListener = null;
        if (listener != null) {
            listener.onResult(responseCode, message);
        }
    }
}
