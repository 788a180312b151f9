/*
 * Robolectric tests of AdManager2's billing flow. Each test resets the static singletons, builds
 * an activity and initializes AdManager, then drives AdManager2 through listeners and main-looper
 * idles. Every answer is stored as flow name plus response code in results, so order and count can
 * be checked as plain strings. A test that marks the remove-ads SKU as bought leaves it set, and
 * tearDown clears it.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ads.AdManagerTest.idle;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManager2Test {
    private Activity activity;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Both static fields are cleared before initialize, so getInstance in each test builds a
        // fresh manager instead of one left by an earlier test.
        AdManagerTest.reset(AdManager.class, "instances");
        AdManagerTest.reset(AdManager2.class, "instance");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.initialize(activity.getApplication(), "max", null);
    }

    @After
    public void tearDown() {
        BillingClient.setPurchasedSkuForTest(null);
    }

    /**
     * Only the flow and the code are kept; "restore0" means the restore flow answered with code 0.
     */
    private void record(String flow, int code, String message) {
        results.add(flow + code);
    }

    @Test
    public void unpaidPurchaseAndRestoreEndInFailure() {
        AdManager2 manager = AdManager2.getInstance(activity);
        // Before billing answers there is no price and a purchase fails at once.
        assertNull(manager.getSkuDetails(AdManager2.SKU_REMOVE_ADS));
        // The answer arrives before this call returns, so the size is checked with no idle in
        // between.
        manager.setPurchaseListener((code, message) -> record("early", code, message));
        assertEquals(1, results.size());
        assertNotEquals("early0", results.get(0));
        idle();
        assertFalse(manager.getSkuDetails(AdManager2.SKU_REMOVE_ADS).getPrice().isEmpty());

        results.clear();
        manager.setPurchaseListener((code, message) -> record("purchase", code, message));
        manager.setRestoreListener((code, message) -> record("restore", code, message));
        // Nothing arrives until the looper runs; the idle below delivers both answers.
        assertTrue(results.isEmpty());
        idle();
        assertEquals(2, results.size());
        assertTrue(results.contains("purchase" + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE));
        assertTrue(results.contains("restore" + BillingClient.BillingResponseCode.ITEM_NOT_OWNED));
        assertFalse(manager.isAdFree());

        // A cleared listener hears nothing.
        manager.setPurchaseListener((code, message) -> record("late", code, message));
        // Cleared before the idle, so whatever the "late" listener would have received is dropped
        // and the count stays at 2.
        manager.setPurchaseListener(null);
        idle();
        assertEquals(2, results.size());
    }

    @Test
    public void testSetPaidStateRemovesTheAds() {
        AdManager2 manager = AdManager2.getInstance(activity);
        idle();
        // The state listener is set before the restore, and the expected order is state0, then
        // restore0.
        manager.setStateListener((state, desc) -> record("state", state, desc));
        BillingClient.setPurchasedSkuForTest(AdManager2.SKU_REMOVE_ADS);
        manager.setRestoreListener((code, message) -> record("restore", code, message));
        idle();
        assertTrue(manager.isAdFree());
        assertEquals("[state0, restore0]", results.toString());

        FrameLayout container = new FrameLayout(activity);
        container.setVisibility(View.INVISIBLE);
        // With the purchase known, showBanner adds nothing to the container and leaves it
        // invisible, and the interstitial never becomes ready.
        AdManager.showBanner(activity, "banner", container, "Main");
        AdManager.loadInterstitial(activity, "inter", "SavingPhoto", null);
        idle();
        assertEquals(0, container.getChildCount());
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertFalse(AdManager.isInterstitialReady(activity, "inter"));
    }

    @Test
    public void paidPurchaseSucceedsAndIsKnownAtStart() {
        // Marked as bought before getInstance, so the query made at start already sees the
        // purchase.
        BillingClient.setPurchasedSkuForTest(AdManager2.SKU_REMOVE_ADS);
        AdManager2 manager = AdManager2.getInstance(activity);
        idle();
        assertTrue(manager.isAdFree());
        manager.setPurchaseListener((code, message) -> record("purchase", code, message));
        idle();
        assertEquals("[purchase0]", results.toString());
    }
}
