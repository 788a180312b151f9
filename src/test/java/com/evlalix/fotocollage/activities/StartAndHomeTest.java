/*
 * Drives the app's start screen and home screen under Robolectric, checking which activity each
 * tap, permission answer, back press or activity result starts and with which extras. Tests move
 * the paused main looper forward with idle, so delayed posts such as the splash hand-off and the
 * double-back window actually run. They then read what was started with next, which takes one
 * intent off the shadow's queue, so a second call returns null once the queue is empty. Static
 * state outlives a test, so setUp calls SaveImageActivityTest.forgetFileProviderRoots, and the
 * hot-start test resets the app-open manager singleton by reflection before use.
 */
package com.evlalix.fotocollage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.asterplay.photocollage.R;
import com.evlalix.fotocollage.FotoCollageApp;
import com.evlalix.fotocollage.advert.AppOpenManager;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    @Before
    public void setUp() throws Exception {
        SaveImageActivityTest.forgetFileProviderRoots();
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due by then; in
     * Robolectric's paused looper mode, nothing posted with a delay runs until time is moved like
     * this.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Removes and returns the oldest intent this activity started, or null when none is left, so
     * each call consumes one start.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Precondition: the intent is explicit; an intent without a component throws
     * NullPointerException here.
     */
    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Builds MainActivity through create, start, resume and visible; a null from stores a null
     * extra, which reads back as absent.
     */
    private static MainActivity home(String from) {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", from)).setup().get();
    }

    @Test
    public void splashOpensHomeOnceAndHotStartOnlyFinishes() {
        // Guards the cast made further down: Robolectric must have created the manifest's
        // FotoCollageApp as the application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof FotoCollageApp);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 3100 ms is enough for the splash's delayed hand-off to have run.
        idle(3100);
        Intent main = next(splash);
        assertEquals(MainActivity.class.getName(), target(main));
        assertEquals("splash", main.getStringExtra("from"));
        assertTrue(splash.isFinishing());
        // The second null proves the splash starts home exactly once.
        assertNull(next(splash));

        // With from set to HotStart, the splash must finish itself and start nothing at all.
        SplashActivity hot = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("from", "HotStart")).setup().get();
        idle(3100);
        assertTrue(hot.isFinishing());
        assertNull(next(hot));
    }

    @Test
    public void hotStartReopensSplashOnlyAfterTheRefreshInterval() throws Exception {
        // One process per test run here, while Android has one per app start: start the manager afresh.
        Field instance = AppOpenManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes getInstance below build a manager from this test's
        // application rather than return one left over from an earlier test.
        instance.set(null, null);
        // Android installs the manifest's providers at start; this one feeds ProcessLifecycleOwner.
        Robolectric.buildContentProvider(ProcessLifecycleOwnerInitializer.class).create("com.asterplay.photocollage.lifecycle-process");
        AppOpenManager manager = AppOpenManager.getInstance((FotoCollageApp) RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // lastStopTime is read and rewritten by reflection, so time in the background can be faked
        // without waiting in real time.
        Field lastStop = AppOpenManager.class.getDeclaredField("lastStopTime");
        lastStop.setAccessible(true);

        // Stopping the only activity moves the process lifecycle to stopped; after the idle, the
        // manager must hold a positive stop time.
        controller.pause().stop();
        idle(1000);
        assertTrue((long) lastStop.get(manager) > 0);
        // 181 000 ms here and 179 000 ms below bracket the refresh interval: the first must reopen
        // the splash, the second must not.
        lastStop.set(manager, System.currentTimeMillis() - 181_000L);
        controller.start().resume();
        idle(1000);
        Intent splash = next(main);
        assertEquals(SplashActivity.class.getName(), target(splash));
        assertEquals("HotStart", splash.getStringExtra("from"));
        // Masking with & checks only that FLAG_ACTIVITY_CLEAR_TOP is set, whatever other flags the
        // intent carries.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Back within the interval: no splash.
        lastStop.set(manager, System.currentTimeMillis() - 179_000L);
        // Calls onStart directly instead of cycling the activity again, so only the changed stop
        // time decides the outcome.
        manager.onStart();
        assertNull(next(main));
    }

    @Test
    public void tilesAskForStorageThenOpenThePickerWithTheirType() {
        MainActivity main = home(null);
        // tiles and codes are parallel arrays: the tile at index type requests storage with
        // codes[type], and that grant must open the picker with SELECT_TYPE equal to the index, so
        // college 0, single editor 1, scrapbook 2 and mirror 3.
        int[] tiles = {R.id.layout_college, R.id.layout_single_editor, R.id.layout_scrapbook, R.id.layout_mirror};
        int[] codes = {11, 22, 33, 55};
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (int type = 0; type < 4; type++) {
            main.findViewById(tiles[type]).performClick();
            assertEquals(codes[type], shadowOf(main).getLastRequestedPermission().requestCode);
        }
        // Discards anything the taps started, so the null below checks only the effect of the
        // permission answer.
        shadowOf(main).clearNextStartedActivities();
        // A denial on code 11 must show the permission_denied toast and start nothing.
        main.onRequestPermissionsResult(11, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(next(main));

        // Granting on the application makes later permission checks pass, which the direct tap at
        // the end relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        for (int type = 0; type < 4; type++) {
            main.onRequestPermissionsResult(codes[type], permission, new int[]{PackageManager.PERMISSION_GRANTED});
            Intent picker = next(main);
            assertEquals(FotoSelectImageActivity.class.getName(), target(picker));
            assertEquals(type, picker.getIntExtra("SELECT_TYPE", -1));
        }
        // Granted already: a tap opens the picker at once.
        main.findViewById(R.id.layout_mirror).performClick();
        assertEquals(3, next(main).getIntExtra("SELECT_TYPE", -1));

        // A press that turns into a scroll of the page ends pressed no more.
        View tile = main.findViewById(R.id.layout_college);
        android.widget.ImageView icon = tile.findViewById(R.id.iv_mainfunction);
        // Drawables are compared by constant state: a different state object means another icon is
        // shown, and the same one means the normal icon is back.
        Object normal = icon.getDrawable().getConstantState();
        // obtain takes downTime, eventTime, action, x, y and metaState; a down at (10, 10) must
        // swap the icon, and the cancel a scrolling parent sends must restore it.
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertNotSame(normal, icon.getDrawable().getConstantState());
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertSame(normal, icon.getDrawable().getConstantState());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homePicksItsSizeSetInDpAndShowsEachTileWordBelowItsIconAboveTheAd() {
        // Below 400 dp wide the small logo, above it the large one; the margins by the height in dp.
        String[] phones = {"w360dp-h640dp-xxhdpi", "w411dp-h731dp-xxhdpi"};
        int[] logos = {R.dimen.collage_mainlogo_minwidth, R.dimen.collage_mainlogo_maxwidth};
        int[] banners = {R.dimen.collage_main_banner_height_640, R.dimen.collage_main_banner_height_731};
        for (int i = 0; i < phones.length; i++) {
            // Qualifiers set width, height and density before the activity is built, so each pass
            // lays out home for that screen.
            RuntimeEnvironment.setQualifiers(phones[i]);
            MainActivity main = home(null);
            assertEquals((int) main.getResources().getDimension(logos[i]), main.findViewById(R.id.main_logo).getHeight());
            assertEquals((int) main.getResources().getDimension(banners[i]), main.findViewById(R.id.main_banner).getHeight());
            TextView title = (TextView) ((ViewGroup) main.findViewById(R.id.main_banner_text)).getChildAt(0);
            // A single line means the banner's first text child does not wrap at either width.
            assertEquals(1, title.getLineCount());
            View tile = main.findViewById(R.id.layout_mirror);
            // Each >= and <= allows edges to touch: the label below the icon, the ad below the
            // second row of buttons and still inside the window.
            assertTrue(tile.findViewById(R.id.tv_mainfunction).getTop() >= tile.findViewById(R.id.iv_mainfunction).getBottom());
            View ad = main.findViewById(R.id.main_ad);
            assertTrue(ad.getTop() >= main.findViewById(R.id.main_secondbutton).getBottom());
            assertTrue(ad.getBottom() <= main.getWindow().getDecorView().getHeight());
        }
    }

    @Test
    public void backTwiceIconsBannerAndRatePrompt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The first press only warns; after 2100 ms the window has passed, so the next press warns
        // again and only a press right after it finishes.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_exit), ShadowToast.getTextOfLatestToast());
        idle(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        main.findViewById(R.id.toolbar_right_icon).performClick();
        assertEquals(FotoMoreActivity.class.getName(), target(next(main)));
        main.findViewById(R.id.toolbar_left_icon).performClick();
        Intent offer = next(main);
        assertEquals(FotoMaskActivity.class.getName(), target(offer));
        // The default of 0 keeps a missing extra from passing as 5.
        assertEquals(5, offer.getIntExtra("mask_type", 0));

        ViewGroup banner = main.findViewById(R.id.main_ad);
        // After 100 ms the banner holds one ad view; pausing must remove it and leave the
        // container empty.
        idle(100);
        assertEquals(1, banner.getChildCount());
        controller.pause();
        assertEquals(0, banner.getChildCount());

        // The third entry from the splash asks for a rating, the others don't.
        for (int entry = 1; entry <= 4; entry++) {
            Intent started = next(home("splash"));
            if (entry == 3) {
                assertEquals(3, started.getIntExtra("mask_type", 0));
            } else {
                assertNull(started);
            }
        }
    }

    @Test
    public void pickAndCameraResultsOpenTheEditors() throws Exception {
        MainActivity main = home(null);
        // Robolectric keeps the public pictures folder outside its external storage: join them as on a device.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        File photo = new File(main.getCacheDir(), "picked.jpg");
        // Request code 3 with a picked file must start MirrorActivity with the file's path and
        // show no toast.
        main.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(0, ShadowToast.shownToastCount());
        Intent mirror = next(main);
        assertEquals(MirrorActivity.class.getName(), target(mirror));
        assertEquals(photo.getPath(), mirror.getStringExtra("selectedImagePath"));

        String[] camera = {Manifest.permission.CAMERA};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        // Request code 44 with the camera granted must start image capture for a result;
        // EXTRA_OUTPUT carries the Uri the picture is to be written to.
        main.onRequestPermissionsResult(44, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The result carries no data, so the activity has to use the output Uri it chose itself
        // and pass that path to CollageActivity.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        Intent collage = next(main);
        assertEquals(CollageActivity.class.getName(), target(collage));
        assertEquals(output.getPath(), collage.getStringExtra("selected_image_path"));
    }
}
