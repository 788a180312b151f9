/*
 * Checks both sticker picker activities against the sticker assets. The folders under
 * assets/sticker fill the nav list as categories, and the chosen category's stickers fill the
 * grid. Ticked stickers are counted in the title and, on done, returned as a serializable list.
 * AssetDirs makes asset listing name folders as Android does, and Picasso's provider is created
 * before each test. The loading loops combine real sleeps with looper idles, so that both wall
 * time and posted main-thread work advance until the lists fill.
 */
package com.evlalix.fotocollage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.asterplay.photocollage.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import stickers.StickerItem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StickerListActivityTest.AssetDirs.class)
public class StickerListActivityTest {

    /**
     * Robolectric's apk asset listing names files in sub-folders as "folder/file"; Android names
     * the folder. Lists as Android does, so the categories are the folders under assets/sticker.
     */
    @Implements(AssetManager.class)
    public static class AssetDirs extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            LinkedHashSet<String> names = new LinkedHashSet<>();
            for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
                names.add(name.split("/")[0]);
            }
            return names.toArray(new String[0]);
        }
    }

    @Before
    public void startPicasso() {
        // Android creates the manifest's PicassoProvider at start-up; Robolectric only on demand.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Starts the picker and waits for the categories from assets/sticker to load and open. */
    static <T extends AppCompatActivity> T start(Class<T> cls) throws Exception {
        T activity = Robolectric.buildActivity(cls, new Intent()).setup().get();
        RecyclerView grid = activity.findViewById(R.id.stickerList);
        // Gives up after 200 rounds, about two seconds of sleep, so a picker that never loads
        // fails in the caller's asserts instead of hanging.
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getChildCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return activity;
    }

    static void tap(RecyclerView list, int position) {
        // Precondition: the position is laid out, since findViewHolderForAdapterPosition returns
        // null otherwise and this line would throw; the idle runs what the click posted.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static void picksAcrossCategoriesAndReturnsThem(Class<? extends AppCompatActivity> cls) throws Exception {
        AppCompatActivity activity = start(cls);
        RecyclerView nav = activity.findViewById(R.id.navRecylerView);
        RecyclerView grid = activity.findViewById(R.id.stickerList);
        // The assertions fix the assets at two categories, the first holding three stickers.
        assertEquals(2, nav.getAdapter().getItemCount());
        assertEquals(3, grid.getAdapter().getItemCount());

        tap(grid, 1);
        assertTrue(((CheckBox) grid.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.checkboxSelect)).isChecked());
        // Switching to category 1 and ticking its first sticker must keep the earlier tick, so the
        // title counts 2 across categories.
        tap(nav, 1);
        tap(grid, 0);
        assertEquals("2 selected", ((TextView) activity.findViewById(R.id.txtTitleText)).getText().toString());

        activity.findViewById(R.id.imgDone).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<StickerItem> items = (ArrayList<StickerItem>)
                shadowOf(activity).getResultIntent().getSerializableExtra("imgSticker");
        assertEquals(2, items.size());
        // Returned in the order ticked: the second sticker of the first category, then the first
        // sticker of the second.
        assertEquals("hearts/heart_green.png", items.get(0).getPath());
        assertEquals("stars/star_cyan.png", items.get(1).getPath());
    }

    @Test
    public void stickerListReturnsCheckedStickers() throws Exception {
        picksAcrossCategoriesAndReturnsThem(StickerListActivity.class);
    }

    @Test
    public void strickerListReturnsCheckedStickers() throws Exception {
        picksAcrossCategoriesAndReturnsThem(StrickerListActivity.class);
    }

    /** Categories that load before the lists are laid out open nothing, and nothing breaks. */
    @Test
    public void categoriesLoadedBeforeLayoutLeaveThePickerClosed() throws Exception {
        for (Class<? extends AppCompatActivity> cls : List.of(StickerListActivity.class, StrickerListActivity.class)) {
            // create only, with no start or resume, so the categories arrive before either list is
            // laid out.
            AppCompatActivity activity = Robolectric.buildActivity(cls, new Intent()).create().get();
            RecyclerView nav = activity.findViewById(R.id.navRecylerView);
            for (int i = 0; i < 200 && nav.getAdapter() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            // One more idle runs anything posted after the adapter was set; a crash there fails
            // the test.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            assertEquals(2, nav.getAdapter().getItemCount());
        }
    }

    @Test
    public void doneWithNothingCheckedToastsAndStays() throws Exception {
        StickerListActivity activity = start(StickerListActivity.class);
        RecyclerView grid = activity.findViewById(R.id.stickerList);
        // Two taps on one sticker tick and then untick it, leaving nothing checked.
        tap(grid, 0);
        tap(grid, 0);
        activity.findViewById(R.id.imgDone).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.select_atleast_one_stricker), ShadowToast.getTextOfLatestToast());
    }
}
