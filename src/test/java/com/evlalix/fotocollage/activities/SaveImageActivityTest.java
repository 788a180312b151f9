/*
 * Tests that SaveImageActivity shows a saved PNG, sizes its preview and builds share intents. It
 * also checks that both it and ImageSavedActivity skip loading a picture whose decode finishes
 * after the screen is destroyed. The first test polls until the background decode fills the
 * preview. The second holds the AsyncTask work in a list so it can run after destroy.
 */
package com.evlalix.fotocollage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.asterplay.photocollage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveImageActivityTest {

    /**
     * FileProvider keeps the roots it read in a static map, and Robolectric gives every test new
     * data folders in the same class loader: each test that shares a file forgets the old roots.
     */
    static void forgetFileProviderRoots() throws Exception {
        // Reads the private sCache field by reflection; if the field is renamed, getDeclaredField
        // throws and every test here fails in setUp.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
    }

    @Test
    public void showsTheSavedImageAndSharesIt() throws Exception {
        Intent intent = new Intent().putExtra("imagePath", MirrorNewActivityTest.writePhoto("saved.png"));
        SaveImageActivity activity = Robolectric.buildActivity(SaveImageActivity.class, intent).setup().get();
        ImageView preview = activity.findViewById(R.id.share_imageView);
        // The decode runs off the main thread, so each round sleeps 10 ms of real time and then
        // runs 10 ms of looper time, for at most 300 rounds.
        for (int i = 0; i < 300 && preview.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertNotNull(preview.getDrawable());
        // The 200x120 photo is wide: the 300 px preview keeps its width, and its height is
        // (300 - 8 - 8) * 120 / 200 plus the 8 px top and bottom paddings scaled alike.
        assertEquals(180, preview.getLayoutParams().height);

        activity.findViewById(R.id.more).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file goes out through the FileProvider authority, which is why stale roots
        // from earlier tests are cleared in setUp.
        assertEquals("com.asterplay.photocollage.fileprovider", stream.getAuthority());

        // Without Instagram installed the share fails with its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.instagramShare).performClick();
        assertEquals(activity.getString(R.string.no_instagram_app), ShadowToast.getTextOfLatestToast());
    }

    /** Back before the picture has decoded: the finished decode is not loaded into the gone screen. */
    @Test
    public void leavingWhileThePictureDecodesLoadsNothing() throws Exception {
        Intent intent = new Intent().putExtra("imagePath", MirrorNewActivityTest.writePhoto("left.png"));
        for (Class<? extends android.app.Activity> screen : java.util.List.of(SaveImageActivity.class, ImageSavedActivity.class)) {
            java.util.List<Runnable> decodes = new java.util.ArrayList<>();
            // AsyncTask work is collected instead of run, so each decode can be started only after
            // the screen is gone.
            ShadowPausedAsyncTask.overrideExecutor(decodes::add);
            // The screen is taken all the way through destroy before any decode starts.
            android.app.Activity activity = Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy().get();
            decodes.forEach(Runnable::run);
            // Running the task and then idling delivers its result step on the main looper, after
            // the screen is already destroyed.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(((ImageView) activity.findViewById(R.id.share_imageView)).getDrawable());
        }
    }
}
