/*
 * Robolectric tests of AdManager's interstitial, banner and app-open flows on the MAX network.
 * Each test resets the static instances, initializes with "max" and idles once so the setup work
 * is done. Ads then load on posted main-looper tasks, so each test calls idle, runOneTask or
 * idleFor at the point where it expects a callback. The recorder turns listener calls into letters
 * in events, so a whole sequence can be asserted as one string. reset and idle are package-level
 * so that AdManager2Test can reuse them.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.mediation.ads.MaxAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private Activity activity;
    private final StringBuilder events = new StringBuilder();

    /** Records the events as letters: L loaded, S shown, F finished, E error, C clicked. */
    private final AdEventListener recorder = new AdEventListener() {
        // Besides recording F, this turns auto show off on the finished ad, so the reload after a
        // dismissal is not shown again; the LSFL sequences below count on it.
        @Override public void onAdFinished(BaseAd ad, int adFormat, String adUnitId) { events.append('F'); ad.setAutoShow(false); }
        @Override public void onAdShown(BaseAd ad, int adFormat, String adUnitId) { events.append('S'); }
        @Override public void onAdClicked(BaseAd ad, int adFormat, String adUnitId) { events.append('C'); }
        @Override public void onAdError(BaseAd ad, int adFormat, String adUnitId, String message) { events.append('E'); }
        @Override public void onAdLoaded(BaseAd ad, int adFormat, String adUnitId) { events.append('L'); }
    };

    /**
     * Sets a static field to null through reflection; with the name of a non-static field,
     * set(null, ...) would throw.
     */
    static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    static void idle() {
        // Runs every task already due on the main looper without moving the clock; delayed retries
        // need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        reset(AdManager.class, "instances");
        reset(AdManager2.class, "instance");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.initialize(activity.getApplication(), "max", null);
        idle();
    }

    @Test
    public void interstitialLoadsShowsAndReloads() {
        // "MAX" is found although initialize got "max", so the network name is matched without
        // regard to case.
        assertTrue(AdManager.isInitialized("MAX"));
        AdManager.loadInterstitial(activity, "inter", "SavingPhoto", recorder);
        // Still false right after the call, because the load completes only on a looper task.
        assertFalse(AdManager.isInterstitialReady(activity, "inter"));
        idle();
        assertEquals("L", events.toString());
        assertTrue(AdManager.isInterstitialReady(activity, "inter"));

        AdManager.showInterstitial(activity, "inter", "SavingPhoto");
        idle();
        // Shown, hidden (finished), then reloaded for the next show.
        assertEquals("LSFL", events.toString());
        assertTrue(AdManager.isInterstitialReady(activity, "inter"));
        // The show result is logged under tag "i" as placement, network, format and ad unit joined
        // by underscores, ending in OK.
        assertTrue(ShadowLog.getLogsForTag("i").stream().anyMatch(log -> log.msg.endsWith("SavingPhoto_AdShowResult_MAX_Interstitial_inter_OK")));
    }

    @Test
    public void failedLoadsRetryUntilTheNetworkIsBack() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so that it can be put back below.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, every load fails.
        shadowOf(cm).setActiveNetworkInfo(null);

        // Interstitial: no error reaches the listener, the load is retried after 500 ms.
        AdManager.loadInterstitial(activity, "inter", "SavingPhoto", recorder);
        idle();
        assertFalse(AdManager.isInterstitialReady(activity, "inter"));

        // Banner: the error leaves the container hidden; the next show requests a fresh ad.
        FrameLayout container = new FrameLayout(activity);
        container.setVisibility(View.INVISIBLE);
        // The banner is created with the recorder first, so that its state can be read after the
        // failed show.
        BaseAd banner = AdManager.getOrCreateMaxBanner(activity, "banner", recorder);
        AdManager.showBanner(activity, "banner", container, "Main");
        idle();
        assertEquals(BaseAd.STATE_ERROR, banner.state);
        assertEquals(View.INVISIBLE, container.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The interstitial retry is due 500 ms after the failure; moving the clock that far runs
        // it with the network back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(AdManager.isInterstitialReady(activity, "inter"));
        // There is only one L: neither failure added an E, and the banner added no L of its own in
        // those 500 ms.
        assertEquals("L", events.toString());

        AdManager.showBanner(activity, "banner", container, "Main");
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        // The second show succeeds once the network is back, so the error state does not block
        // later shows.
        assertTrue(banner.isReady());
    }

    @Test
    public void bannerMovesIntoTheContainerItIsShownIn() {
        LinearLayout root = new LinearLayout(activity);
        FrameLayout first = new FrameLayout(activity);
        FrameLayout second = new FrameLayout(activity);
        root.addView(first);
        root.addView(second);
        activity.setContentView(root);
        first.setVisibility(View.INVISIBLE);
        second.setVisibility(View.INVISIBLE);

        AdManager.showBanner(activity, "banner", first, "Main");
        // Showing starts a load, and the container stays invisible until the banner has loaded.
        assertEquals(View.INVISIBLE, first.getVisibility());
        idle();
        assertEquals(View.VISIBLE, first.getVisibility());
        View adView = first.getChildAt(0);
        assertTrue(adView instanceof MaxAdView);
        // The container's child is the MaxAdView, which holds one view of its own.
        assertEquals(1, ((MaxAdView) adView).getChildCount());

        AdManager.hideBanner(activity, "banner", first);
        // Hiding takes the ad view out of the container and makes the container invisible.
        assertEquals(0, first.getChildCount());
        assertEquals(View.INVISIBLE, first.getVisibility());

        // Already loaded: shown at once in the new container, without a new request.
        AdManager.showBanner(activity, "banner", second, "Result");
        assertEquals(View.VISIBLE, second.getVisibility());
        assertSame(adView, second.getChildAt(0));
    }

    @Test
    public void appOpenAdShowsOverTheActivityThenReloads() {
        AdMobAppOpenAd ad = AdManager.createAppOpenAd(activity.getApplication(), AdManager.getAppOpenAdUnitId(), recorder);
        // createAppOpenAd registers the ad under its unit id, where getAdMobAd finds it.
        assertSame(ad, AdManager.getAdMobAd(AdManager.getAppOpenAdUnitId()));
        ad.loadAd("OpenApp", activity);
        FrameLayout content = activity.findViewById(android.R.id.content);
        assertEquals(0, content.getChildCount());
        // Runs only the load task, so the state between loading and showing can be seen.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Loaded and shown at once: the placeholder covers the activity.
        assertEquals("L", events.toString());
        assertEquals(1, content.getChildCount());
        idle();
        assertEquals("LSFL", events.toString());
        assertEquals(0, content.getChildCount());
        assertTrue(ad.isReady());
        // After the dismissal isShowed is false again, while the reload has left the ad ready.
        assertFalse(ad.isShowed());

        // With no listener to stop it, the reload after the dismissal only preloads.
        AdMobAppOpenAd unwatched = AdManager.createAppOpenAd(activity.getApplication(), "unwatched", null);
        unwatched.loadAd("OpenApp", activity);
        idle();
        assertTrue(unwatched.isReady());
        assertEquals(0, content.getChildCount());
    }
}
