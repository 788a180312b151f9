/*
 * Tests the photo picker grid against an in-memory SQLite table registered under the MediaStore
 * authority, so the gallery's real queries run over rows the tests insert. photo() writes an
 * actual 400x300 JPEG into the cache folder along with its row. open() builds a FotoGalleryView in
 * the given mode, attaches a Recorder and drains the main looper. Taps go through the grid's item
 * click path and minus() through a cell's remove button; the tests then read badges, the counter
 * text and what the Recorder saw. The cases cover album order, multi and single selection, the
 * nine-photo limit, refresh after deletion and the empty state.
 */
package com.evlalix.fotocollage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.asterplay.photocollage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import media.PhotoInfo;

@RunWith(RobolectricTestRunner.class)
public class FotoGalleryViewTest {

    /** MediaStore's images table, as the gallery queries it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created with a null path, so the table lives only in memory; every setUp registers a new
         * provider and therefore starts from an empty table.
         */
        private SQLiteDatabase db;
        /**
         * Static so a test can reach the cursor handed to the gallery; each query overwrites it,
         * leaving only the latest one.
         */
        static Cursor lastCursor;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_modified INTEGER,"
                    + " bucket_display_name TEXT, bucket_id INTEGER, orientation INTEGER)");
            return true;
        }
        /**
         * The URI and grouping are ignored; projection, selection, arguments and sort order go
         * straight to SQLite, so the gallery's column names must match the table created above.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String order) {
            return lastCursor = db.query("images", p, s, a, null, null, order);
        }
        @Override public Uri insert(Uri u, ContentValues v) {
            // Appends the new row id to the URI; photo() parses it back out to return the id.
            return ContentUris.withAppendedId(u, db.insert("images", null, v));
        }
        @Override public int delete(Uri u, String s, String[] a) {
            return db.delete("images", s, a);
        }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri u) { return null; }
    }

    /** Records what the gallery reports. */
    static class Recorder implements FotoGalleryView.GalleryListChangedListener {
        /**
         * Last count passed to onLimitReached; stays 0 until the gallery reports the limit.
         */
        int limit;
        int changes;
        ArrayList<PhotoInfo> selection = new ArrayList<>();
        final List<PhotoInfo> added = new ArrayList<>();
        final List<PhotoInfo> removed = new ArrayList<>();

        @Override public void onLimitReached(int i) { limit = i; }
        @Override public void onImageAdded(PhotoInfo p) { added.add(p); }
        @Override public void onImageRemoved(PhotoInfo p) { removed.add(p); }
        /**
         * Counts every call so a test can see exactly how many changes a refresh sends, and keeps
         * the reported list as given.
         */
        @Override public void onSelectionChanged(int mode, ArrayList<PhotoInfo> list) { changes++; selection = list; }
    }

    private Activity activity;
    private FotoGalleryView gallery;
    private GridView grid;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registering under MediaStore.AUTHORITY makes the activity's resolver route
        // EXTERNAL_CONTENT_URI calls to MediaProvider.
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Writes a real JPEG and its MediaStore row; returns the row id. */
    private long photo(String name, String bucket, int bucketId, long modified) throws Exception {
        File file = new File(activity.getCacheDir(), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The cast applies before the modulo, so the red channel is modified mod 256; for example,
        // 300 gives red 44, which makes the files differ in colour.
        bitmap.eraseColor(Color.rgb((int) modified % 256, 80, 160));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("date_modified", modified);
        v.put("bucket_display_name", bucket);
        v.put("bucket_id", bucketId);
        // Every row says 90 degrees, so the thumbnail check later expects a picture taller than
        // wide from this 400x300 file.
        v.put("orientation", 90);
        return ContentUris.parseId(activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
    }

    private void open(int mode) {
        gallery = new FotoGalleryView(activity, null);
        gallery.setMode(mode);
        gallery.setOnGalleryListChangedListener(recorder);
        // Attaching the view lets it load; the idle call then finishes that work before the tests
        // look at the grid.
        activity.setContentView(gallery);
        grid = gallery.findViewById(R.id.select_image_grid);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int position) {
        // getChildAt takes an index among the visible cells, so the adapter position is shifted by
        // the first visible position; the position is also passed as the item id.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        idle();
    }

    private void minus(int position) {
        // Uses the position directly as a child index, so it is only correct while the grid shows
        // its first cell at the top.
        grid.getChildAt(position).findViewById(R.id.item_photogrid_minusimage).performClick();
        idle();
    }

    /** The badge text of a grid cell, or null when its mask is hidden. */
    private String badge(int position) {
        View cell = grid.getChildAt(position);
        // A hidden mask means the photo is not selected, and the badge is reported as null.
        if (cell.findViewById(R.id.item_photogrid_image_mask).getVisibility() != View.VISIBLE) return null;
        return text(cell, R.id.item_photogrid_numtext);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String counter() {
        return text(gallery, R.id.select_image_num);
    }

    @Test
    public void albumsComeAllPhotosFirstThenCameraAndSwitch() throws Exception {
        photo("p1", "Pictures", 11, 100);
        photo("c1", "Camera", 22, 200);
        photo("s1", "Screenshots", 33, 300);
        photo("c2", "Camera", 22, 400);
        photo("p2", "Pictures", 11, 500);
        open(0);
        assertEquals(3, grid.getNumColumns());
        // Albums are listed by their newest photo: Pictures (500, 100), then Camera (400, 200),
        // then Screenshots (300), which gives the order checked below.
        assertEquals(5, grid.getAdapter().getCount());
        // All photos runs album by album, each newest first.
        String[] order = {"p2", "p1", "c2", "c1", "s1"};
        for (int i = 0; i < order.length; i++) {
            assertTrue(((PhotoInfo) grid.getAdapter().getItem(i)).getPath().endsWith(order[i] + ".jpg"));
        }

        gallery.findViewById(R.id.select_image_choosetype).performClick();
        idle();
        ListView list = gallery.findViewById(R.id.select_image_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        // In the album list, All photos comes first with the total of 5, and Camera comes before
        // Pictures even though Pictures holds the newest photo.
        String[][] rows = {{"All photos", "5"}, {"Camera", "2"}, {"Pictures", "2"}, {"Screenshots", "1"}};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i][0], text(row, R.id.item_albumlist_name));
            assertEquals(rows[i][1], text(row, R.id.item_albumlist_num));
            // Only the album in use, All photos at this point, shows the check mark.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.item_albumlist_check).getVisibility());
        }

        // Row 1 is Camera; choosing it hides the list, renames the header and limits the grid to
        // Camera's two photos, newest (c2) first.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals("Camera", text(gallery, R.id.select_image_folder_name));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(((PhotoInfo) grid.getAdapter().getItem(0)).getPath().endsWith("c2.jpg"));

        // Back to All photos (the chosen folder is shared by every gallery view).
        gallery.findViewById(R.id.select_image_choosetype).performClick();
        idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals("All photos", text(gallery, R.id.select_image_folder_name));
    }

    @Test
    public void tapAddsWithBadgeAndMinusRemovesOne() throws Exception {
        // a (modified 200) sorts before b (100), so a is cell 0 and b is cell 1.
        long a = photo("a", "Camera", 22, 200);
        photo("b", "Camera", 22, 100);
        open(0);
        // Taps give a, a, b: a's badge counts 2, the counter totals 3, and the second entry of the
        // selection is a again.
        tap(0);
        tap(0);
        tap(1);
        assertEquals("2", badge(0));
        assertEquals("1", badge(1));
        assertEquals("3", counter());
        assertEquals(3, recorder.added.size());
        assertEquals(3, recorder.selection.size());
        assertEquals(a, recorder.selection.get(1).getId());

        // The layout strip gets a fresh, small, upright thumbnail per photo.
        PhotoInfo first = recorder.selection.get(0);
        Bitmap thumb = first.getThumbnail(activity);
        assertNotNull(thumb);
        // Each call builds a new bitmap rather than returning a cached one.
        assertNotSame(thumb, first.getThumbnail(activity));
        float max = activity.getResources().getDimension(R.dimen.collage_gallery_item_width);
        assertTrue(thumb.getWidth() <= max && thumb.getHeight() > thumb.getWidth());

        // Removes one copy of a: its badge drops to 1, the selection keeps a and b, and the
        // removed entry equals the first selected one.
        minus(0);
        assertEquals("1", badge(0));
        assertEquals("2", counter());
        assertEquals(first, recorder.removed.get(0));
        assertEquals(2, recorder.selection.size());
        // Removes b's only copy, so its mask hides and the selection holds just a.
        minus(1);
        assertEquals(null, badge(1));
        assertEquals("1", counter());
        assertEquals(a, recorder.selection.get(0).getId());
    }

    @Test
    public void singlePhotoModesReplaceTheSelection() throws Exception {
        photo("a", "Camera", 22, 200);
        long b = photo("b", "Camera", 22, 100);
        // Mode 1 keeps a single photo: tapping b after a replaces a, and the selected cell shows
        // no count badge.
        open(1);
        tap(0);
        tap(1);
        assertEquals(1, recorder.selection.size());
        assertEquals(b, recorder.selection.get(0).getId());
        assertEquals(null, badge(1));
    }

    @Test
    public void tenthPhotoReportsTheLimit() throws Exception {
        // Ten photos modified 100 to 109; newest first puts n9 in cell 0.
        for (int i = 0; i < 10; i++) {
            photo("n" + i, "Camera", 22, 100 + i);
        }
        open(0);
        // Nine taps fill the selection without any limit report.
        for (int i = 0; i < 9; i++) {
            tap(i);
        }
        assertEquals(0, recorder.limit);
        // The tenth tap is refused: the listener gets 9, and the tenth cell stays unbadged.
        tap(9);
        assertEquals(9, recorder.limit);
        assertEquals(9, recorder.selection.size());
        assertEquals("9", counter());
        assertEquals(null, badge(9));
    }

    @Test
    public void pickerShowsTheLimitOnceAndLaterStillDropsDeletedFiles() throws Exception {
        long id = photo("only", "Camera", 22, 100);
        org.robolectric.android.controller.ActivityController<FotoSelectImageActivity> controller =
                Robolectric.buildActivity(FotoSelectImageActivity.class, new android.content.Intent().putExtra("SELECT_TYPE", 0)).setup();
        FotoSelectImageActivity picker = controller.get();
        idle();
        grid = picker.findViewById(R.id.select_image_grid);
        // Eleven taps on the only photo: the first nine are accepted, and the two over the limit
        // open a single limit page, as the null check below shows.
        for (int i = 0; i < 11; i++) {
            tap(0);
        }
        android.content.Intent limit = shadowOf(picker).getNextStartedActivityForResult().intent;
        // mask_type 1 selects the limit page.
        assertEquals(1, limit.getIntExtra("mask_type", 0));
        assertEquals(null, shadowOf(picker).getNextStartedActivityForResult());
        // Pausing, delivering a cancelled result and resuming is how returning from the limit page
        // is played out.
        controller.pause();
        shadowOf(picker).receiveResult(limit, Activity.RESULT_CANCELED, null);
        controller.resume();

        // Later the user leaves, the picked photo is deleted, and the user comes back.
        controller.pause().stop();
        // Only the row is removed; the JPEG file itself stays in the cache folder.
        activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{String.valueOf(id)});
        controller.start().resume();
        assertEquals(picker.getString(R.string.file_delete_alert), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshKeepsBadgesAndDropsDeletedFiles() throws Exception {
        // Camera's a (300) and b (200) come before Pictures' c (100), so the cells are a, b, c.
        long a = photo("a", "Camera", 22, 300);
        long b = photo("b", "Camera", 22, 200);
        photo("c", "Pictures", 11, 100);
        open(0);
        tap(0);
        tap(0);
        tap(1);

        // Nothing has changed yet, so refreshFolders returns false, and badges and the counter
        // stay as they were.
        assertFalse(gallery.refreshFolders());
        idle();
        assertEquals("2", badge(0));
        assertEquals("1", badge(1));
        assertEquals("3", counter());

        int before = recorder.changes;
        String path = ((PhotoInfo) grid.getAdapter().getItem(1)).getPath();
        // b's file and row are both removed before the second refresh.
        assertTrue(new File(path).delete());
        activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{String.valueOf(b)});
        // This refresh returns true and sends exactly one selection change; the selection keeps a
        // twice, and c moves up to cell 1, unselected.
        assertTrue(gallery.refreshFolders());
        idle();
        assertEquals(before + 1, recorder.changes);
        assertEquals(2, recorder.selection.size());
        assertEquals(a, recorder.selection.get(0).getId());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("2", badge(0));
        assertEquals(null, badge(1));
        assertEquals("2", counter());
        // The kept photo is the new object: minus on it still removes it from the selection.
        minus(0);
        assertEquals("1", counter());
        assertEquals(1, recorder.selection.size());
    }

    @Test
    public void emptyGalleryShowsTheNoPhotoViewUntilPhotosCome() throws Exception {
        open(0);
        View noPhoto = gallery.findViewById(R.id.select_image_nophoto_view);
        assertEquals(View.VISIBLE, noPhoto.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("0", counter());
        // The gallery closes its cursor even when the query finds no rows.
        assertTrue(MediaProvider.lastCursor.isClosed());

        // The album list opened on the empty gallery, then a photo is taken and the user is back.
        gallery.findViewById(R.id.select_image_choosetype).performClick();
        photo("new", "Camera", 22, 100);
        // The new row hides the no-photo view, while the album list opened before stays on screen.
        gallery.refreshFolders();
        idle();
        assertEquals(View.GONE, noPhoto.getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.select_image_list).getVisibility());
    }
}
