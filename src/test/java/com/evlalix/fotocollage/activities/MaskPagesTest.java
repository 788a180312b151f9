/*
 * Walks the FotoMaskActivity pages, chosen by the "mask_type" extra, through purchase, restore,
 * rating and saving. page() builds one and runs 100 ms of main-looper time so short delayed steps
 * can fire. follow() takes the activity a page started, asserts it is another FotoMaskActivity and
 * builds that in turn. The "global_config" preferences carry the rating answers and the
 * saved-image counter between pages.
 */
package com.evlalix.fotocollage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.asterplay.photocollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import ads.AdManager;

@RunWith(RobolectricTestRunner.class)
public class MaskPagesTest {

    private static FotoMaskActivity page(Intent intent) {
        FotoMaskActivity page = Robolectric.buildActivity(FotoMaskActivity.class, intent).setup().get();
        // Callbacks posted with short delays run here, which lets a waiting page move on to the
        // next page within the flow tests.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        return page;
    }

    /** Follows the page's button to the page it opens, and that page's result to the next. */
    private static FotoMaskActivity follow(Activity from) {
        // getNextStartedActivity consumes the recorded start, so each page a screen opened can be
        // followed once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(FotoMaskActivity.class.getName(), next.getComponent().getClassName());
        return page(next);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("global_config", 0);
    }

    @Test
    public void unpaidPurchaseAndRestoreEndOnTheirFailurePages() {
        // Type 5 is the offer page; its button finishes it and starts a waiting page, which
        // without a paid purchase leads to the failure page.
        FotoMaskActivity offer = page(new Intent().putExtra("mask_type", 5));
        offer.findViewById(R.id.remove_bt).performClick();
        assertTrue(offer.isFinishing());
        FotoMaskActivity waiting = follow(offer);
        assertTrue(waiting.isFinishing());
        FotoMaskActivity failed = follow(waiting);
        assertEquals(offer.getString(R.string.removeads_fail_title), text(failed, R.id.title_tv));
        failed.findViewById(R.id.remove_bt).performClick();
        assertTrue(failed.isFinishing());

        // The restore flow starts from the more screen and runs the same waiting and failure steps
        // with restore texts.
        FotoMoreActivity more = Robolectric.buildActivity(FotoMoreActivity.class).setup().get();
        more.findViewById(R.id.more_restore_purchase).performClick();
        FotoMaskActivity restoring = follow(more);
        assertEquals(offer.getString(R.string.restore_purchase_wait_info), text(restoring, R.id.wait_progress_info));
        FotoMaskActivity restoreFailed = follow(restoring);
        assertEquals(offer.getString(R.string.restore_fail_title), text(restoreFailed, R.id.title_tv));
        more.findViewById(R.id.toolbar_left_icon).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void savingPageClosesWhenTheInterstitialFailsToDisplay() {
        // Type 2 with a 3000 ms total is the saving page; it is still open after the 100 ms page()
        // runs.
        FotoMaskActivity saving = page(new Intent().putExtra("mask_type", 2).putExtra("waitprogress_total_time", 3000));
        assertFalse(saving.isFinishing());
        // The SDK reports that the ad could not be displayed.
        AdManager.getOrCreateMaxInterstitial(saving, "YOUR_INTERSTITIAL_AD_UNIT_ID", null)
                .onAdDisplayFailed(new MaxAd() {}, () -> "display failed");
        assertTrue(saving.isFinishing());
    }

    @Test
    public void rateUsStoresTheAnswer() {
        // Declining and closing each count as a cancel, so two pages leave rate_cancel at 2.
        page(new Intent().putExtra("mask_type", 3)).findViewById(R.id.negative).performClick();
        page(new Intent().putExtra("mask_type", 3)).findViewById(R.id.close).performClick();
        assertEquals(2, prefs().getInt("rate_cancel", 0));
        FotoMaskActivity rate = page(new Intent().putExtra("mask_type", 3));
        // Agreeing records rated and opens a view intent.
        rate.findViewById(R.id.positive).performClick();
        assertTrue(prefs().getBoolean("rated", false));
        assertEquals(Intent.ACTION_VIEW, shadowOf(rate).getNextStartedActivity().getAction());
    }

    @Test
    public void savedScreenAsksForARatingAndOffersRemoveAds() {
        // With the counter preset to 3, the first saved screen opens only the type 6 page, while
        // the second opens both type 3 and type 6.
        prefs().edit().putInt("SavingPhoto_ads_shownum", 3).apply();
        ImageSavedActivity.showAds = true;
        ImageSavedActivity first = Robolectric.buildActivity(ImageSavedActivity.class).setup().get();
        assertEquals(6, shadowOf(first).getNextStartedActivity().getIntExtra("mask_type", 0));
        ImageSavedActivity second = Robolectric.buildActivity(ImageSavedActivity.class).setup().get();
        // The last started comes first.
        assertEquals(6, shadowOf(second).getNextStartedActivity().getIntExtra("mask_type", 0));
        assertEquals(3, shadowOf(second).getNextStartedActivity().getIntExtra("mask_type", 0));
        // showAds is static and outlives this test, so it is switched back off.
        ImageSavedActivity.showAds = false;
    }
}
