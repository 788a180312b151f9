/*
 * Drives the editor activities end to end under Robolectric: the picker, the collage and scrapbook
 * editor, the mirror editor, the saving page and the saved screen. Test photos are written as
 * JPEGs to the public external storage directory. Editors are built with the same intent extras
 * the picker sends, and each test waits for the editor's canSave flag, because loading finishes
 * off the main thread. Interaction goes through button clicks, list clicks after a forced measure
 * and layout, and touch events. Results are read from view pixels, activity state and the intents
 * started next.
 */
package com.evlalix.fotocollage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.asterplay.photocollage.R;
import com.evlalix.fotocollage.views.canvastext.CanvasTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsTest {

    @Before
    public void setUp() throws Exception {
        // File provider roots are cleared before each test, so a root cached by an earlier test
        // does not affect this one.
        SaveImageActivityTest.forgetFileProviderRoots();
    }

    private static void idle() {
        // Runs every task already queued on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the editors' background loading finish. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times. Each round advances the main looper by 20 ms and sleeps 10 ms of
        // real time, so background threads can post their results. The assertion fails the test if
        // the condition never holds, after about 3 s of real time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String photo(String name, int color) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(null), name + ".jpg");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        android.graphics.Paint white = new android.graphics.Paint();
        white.setColor(Color.WHITE);
        // The white left third makes the picture uneven, so a mirror or an effect changes its
        // pixels. A flat picture could look the same after either.
        new Canvas(bitmap).drawRect(0, 0, 100, 200, white);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    private static Bitmap pixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void click(RecyclerView list, int position) {
        // A fixed 1000x150 measure and layout makes the RecyclerView bind view holders. Without it
        // findViewHolderForAdapterPosition finds nothing to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 150);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static Intent collageIntent(boolean scrapbook, String... paths) {
        // The editor reads these extras. The ids and orientations are all-zero arrays the same
        // length as the paths.
        return new Intent().putExtra("photo_id_list", new long[paths.length]).putExtra("photo_path_list", paths)
                .putExtra("photo_orientation_list", new int[paths.length]).putExtra("is_scrapbook", scrapbook);
    }

    private static CollageActivity collage(boolean scrapbook, String... paths) throws Exception {
        CollageActivity editor = Robolectric.buildActivity(CollageActivity.class, collageIntent(scrapbook, paths)).setup().get();
        waitFor(() -> editor.canSave);
        return editor;
    }

    private static CollageActivity collage(String... paths) throws Exception {
        return collage(false, paths);
    }

    /** Selects the photo at the left middle of the canvas and deletes it. */
    private static CollageView deleteTheLeftPhoto(CollageActivity editor) {
        CollageView canvas = (CollageView) editor.getCollageView();
        long now = SystemClock.uptimeMillis();
        // A quarter of the width at half the height falls in the left cell of the two-photo page,
        // so the tap selects that photo before the context delete button is pressed.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, canvas.getWidth() / 4f, canvas.getHeight() / 2f, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, canvas.getWidth() / 4f, canvas.getHeight() / 2f, 0));
        idle();
        editor.findViewById(R.id.button_collage_context_delete).performClick();
        return canvas;
    }

    private static MirrorActivity mirror(String path) throws Exception {
        // The mirror editor gets the photo path and a size limit of 1500.
        Intent intent = new Intent().putExtra("photo_path", path).putExtra("max_size", 1500);
        MirrorActivity editor = Robolectric.buildActivity(MirrorActivity.class, intent).setup().get();
        waitFor(() -> editor.canSave);
        return editor;
    }

    private static Intent pick(int type, int... taps) {
        FotoSelectImageActivity picker = Robolectric.buildActivity(FotoSelectImageActivity.class,
                new Intent().putExtra("SELECT_TYPE", type)).setup().get();
        idle();
        GridView grid = picker.findViewById(R.id.select_image_grid);
        for (int position : taps) {
            grid.performItemClick(grid.getChildAt(position), position, position);
            idle();
        }
        // After the taps, type 0 must show the layout demo list and retitle the toolbar to
        // choose_layout.
        if (type == 0) {
            assertEquals(View.VISIBLE, picker.findViewById(R.id.collage_demo_list).getVisibility());
            assertEquals(picker.getString(R.string.choose_layout), ((TextView) picker.findViewById(R.id.toolbar_title)).getText().toString());
        }
        // Types 0 and 2 wait for the toolbar's right button before starting the editor. For the
        // other types the taps alone start it.
        if (type == 0 || type == 2) {
            picker.findViewById(R.id.toolbar_right_text).performClick();
        }
        return shadowOf(picker).getNextStartedActivity();
    }

    @Test
    public void pickerOpensTheEditorOfEachType() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // A test content provider registered under the MediaStore authority supplies the two
        // photos to the picker's grid.
        Robolectric.buildContentProvider(FotoGalleryViewTest.MediaProvider.class).create(info);
        String[] paths = {photo("a", Color.RED), photo("b", Color.BLUE)};
        for (int i = 0; i < 2; i++) {
            ContentValues row = new ContentValues();
            row.put("_data", paths[i]);
            // Photo a gets the newer date_modified. The test expects a at grid position 0 and b at
            // position 1.
            row.put("date_modified", 100 - i);
            row.put("bucket_display_name", "Camera");
            row.put("bucket_id", 1);
            row.put("orientation", 0);
            Robolectric.setupActivity(Activity.class).getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        Intent collage = pick(0, 0, 1);
        assertEquals(CollageActivity.class.getName(), collage.getComponent().getClassName());
        assertEquals(2, collage.getStringArrayExtra("photo_path_list").length);
        // Defaults that contradict the expected value make a missing is_scrapbook extra fail the
        // checks: type 0 gives a normal collage and type 2 a scrapbook.
        assertFalse(collage.getBooleanExtra("is_scrapbook", true));
        Intent single = pick(1, 1);
        assertEquals(paths[1], single.getStringArrayExtra("photo_path_list")[0]);
        assertTrue(pick(2, 0, 1).getBooleanExtra("is_scrapbook", false));
        Intent mirror = pick(3, 0);
        assertEquals(MirrorActivity.class.getName(), mirror.getComponent().getClassName());
        assertEquals(paths[0], mirror.getStringExtra("photo_path"));
    }

    @Test
    public void collageTakesAnEffectATextAndALayout() throws Exception {
        CollageActivity editor = collage(photo("a", Color.RED), photo("b", Color.BLUE));
        View canvas = (View) editor.getCollageView();
        Bitmap before = pixels(canvas);

        // The adjust button opens the filter panel. Clicking filter 5 must change the canvas, and
        // custom_ok must hide the panel's container.
        editor.findViewById(R.id.button_collage_adj).performClick();
        idle();
        click(editor.findViewById(R.id.filter_RecyclerView), 5);
        Bitmap filtered = pixels(canvas);
        assertFalse(filtered.sameAs(before));
        editor.findViewById(R.id.custom_ok).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.fragment_container).getVisibility());

        editor.findViewById(R.id.button_mirror_text).performClick();
        idle();
        // The text button adds a CanvasTextView as the last child of mainLayout. A touch on the
        // canvas then commits it to the collage's texts, and it shows in the pixels.
        View text = editor.mainLayout.getChildAt(editor.mainLayout.getChildCount() - 1);
        assertTrue(text instanceof CanvasTextView);
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(1, editor.getCollageView().texts.size());
        assertFalse(pixels(canvas).sameAs(filtered));

        Bitmap texted = pixels(canvas);
        editor.findViewById(R.id.button_collage_layout).performClick();
        click(editor.findViewById(R.id.collage_layout_button_list), 1);
        assertEquals(1, ((CollageView) canvas).getCurrentCollageIndex());
        assertFalse(pixels(canvas).sameAs(texted));

        // Saving starts the saving page for a result, with mask_type 2.
        editor.findViewById(R.id.toolbar_right_text).performClick();
        assertEquals(2, shadowOf(editor).getNextStartedActivityForResult().intent.getIntExtra("mask_type", 0));
    }

    @Test
    public void deletingDownToOnePhotoLeavesAOnePhotoCollageThatDrawsAndSaves() throws Exception {
        CollageActivity editor = collage(photo("d1", Color.RED), photo("d2", Color.BLUE));
        CollageView canvas = deleteTheLeftPhoto(editor);
        assertEquals(1, canvas.getBitmapListLength());
        int centre = pixels(canvas).getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2);
        // Only the blue photo remains, filling the centre. The thresholds leave room for JPEG
        // rounding of the colours.
        assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 50);
        // With one photo left, the space button shows the single-photo border seekbar.
        assertTrue(tapShows(editor, R.id.button_collage_space, R.id.seekbar_collage_single_border));
        editor.findViewById(R.id.toolbar_right_text).performClick();
        assertEquals(2, shadowOf(editor).getNextStartedActivityForResult().intent.getIntExtra("mask_type", 0));
    }

    @Test
    public void scrapbookDeletedDownToOnePhotoKeepsWorking() throws Exception {
        CollageActivity editor = collage(true, photo("k1", Color.RED), photo("k2", Color.BLUE));
        assertEquals(1, deleteTheLeftPhoto(editor).getBitmapListLength());
    }

    @Test
    public void aSinglePathThatDoesNotDecodeClosesTheEditorWithAToast() throws Exception {
        File notAPhoto = new File(Environment.getExternalStoragePublicDirectory(null), "note.jpg");
        notAPhoto.getParentFile().mkdirs();
        // The file has a .jpg name but text content. Passed as selected_image_path, it cannot be
        // decoded, so the editor must finish and toast could_not_load_image.
        java.nio.file.Files.writeString(notAPhoto.toPath(), "not a picture");
        CollageActivity editor = Robolectric.buildActivity(CollageActivity.class,
                new Intent().putExtra("selected_image_path", notAPhoto.getPath())).setup().get();
        waitFor(editor::isFinishing);
        assertEquals(editor.getString(R.string.could_not_load_image), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorWithItsEffectOrTextPanelOpenSurvivesARestart() throws Exception {
        org.robolectric.android.controller.ActivityController<CollageActivity> controller = Robolectric.buildActivity(
                CollageActivity.class, collageIntent(false, photo("r1", Color.RED), photo("r2", Color.BLUE))).setup();
        // The editor is recreated once with the adjust panel open and once with the text panel
        // open. Each time the test waits for the new editor to load.
        for (int button : new int[]{R.id.button_collage_adj, R.id.button_mirror_text}) {
            waitFor(() -> controller.get().canSave);
            controller.get().findViewById(button).performClick();
            idle();
            controller.recreate();
            waitFor(() -> controller.get().canSave);
        }
        // The restarted editor opens its own panel again.
        controller.get().findViewById(R.id.button_collage_adj).performClick();
        idle();
        click(controller.get().findViewById(R.id.filter_RecyclerView), 2);
        // The restarted editor still reacts to the filter list: clicking position 2 sets the
        // current filter to 2.
        assertEquals(2, controller.get().getCollageView().getCurrentParameter().filter);
    }

    @Test
    public void layoutListShowsEachLayoutByItsOwnIcon() throws Exception {
        CollageActivity editor = collage(photo("l1", Color.RED), photo("l2", Color.BLUE));
        RecyclerView list = editor.findViewById(R.id.collage_layout_button_list);
        // Each of the layout icons at positions 1 to 4 must differ in pixels from every earlier
        // one. Position 0 is not compared.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 150);
        Bitmap[] icons = new Bitmap[5];
        for (int i = 1; i < icons.length; i++) {
            icons[i] = pixels(list.findViewHolderForAdapterPosition(i).itemView);
            for (int j = 1; j < i; j++) {
                assertFalse(icons[i].sameAs(icons[j]));
            }
        }
    }

    /** Taps the button, then lets a second pass: the page shows or not a second after the tap. */
    private static boolean tapShows(Activity editor, int button, int page) {
        editor.findViewById(button).performClick();
        // A second of looper time lets the delayed show or hide of the page take effect before
        // isShown is checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return editor.findViewById(page).isShown();
    }

    @Test
    public void bottomButtonOpensItsPageAndASecondTapClosesIt() throws Exception {
        CollageActivity editor = collage(photo("b1", Color.RED), photo("b2", Color.BLUE));
        // Two rounds check that the layout page toggles open and closed more than once.
        for (int round = 0; round < 2; round++) {
            assertTrue(tapShows(editor, R.id.button_collage_layout, R.id.collage_layout_button_list));
            assertFalse(tapShows(editor, R.id.button_collage_layout, R.id.collage_layout_button_list));
        }
        // A page opened just after a close stays open.
        editor.findViewById(R.id.button_collage_ratio).performClick();
        editor.findViewById(R.id.button_collage_ratio).performClick();
        assertTrue(tapShows(editor, R.id.button_collage_layout, R.id.collage_layout_button_list));

        MirrorActivity mirror = mirror(photo("b3", Color.GREEN));
        // The mirror editor shows its mirror list on its own, without a button tap.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(mirror.findViewById(R.id.mirror_mirror_button_list).isShown());
    }

    @Test
    public void mirrorModeChangesThePicture() throws Exception {
        MirrorActivity editor = mirror(photo("m", Color.GREEN));
        View canvas = (View) editor.getCollageView();
        Bitmap before = pixels(canvas);
        click(editor.findViewById(R.id.mirror_mirror_button_list), 3);
        assertFalse(pixels(canvas).sameAs(before));
    }

    @Test
    public void saveRunsTheSavingPageThenTheSavedScreenSharesTheFile() throws Exception {
        MirrorActivity editor = mirror(photo("s", Color.RED));
        editor.findViewById(R.id.toolbar_right_text).performClick();
        Intent saving = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(2, saving.getIntExtra("mask_type", 0));
        // The saving page runs with the editor's intent until it finishes. Delivering its result
        // back to the editor, here RESULT_CANCELED, must lead the editor to start the saved screen
        // with a non-empty file.
        FotoMaskActivity page = Robolectric.buildActivity(FotoMaskActivity.class, saving).setup().get();
        waitFor(page::isFinishing);
        shadowOf(editor).receiveResult(saving, Activity.RESULT_CANCELED, null);
        Intent savedIntent = shadowOf(editor).getNextStartedActivity();
        String path = savedIntent.getStringExtra("imagePath");
        assertTrue(new File(path).length() > 0);

        ImageSavedActivity saved = Robolectric.buildActivity(ImageSavedActivity.class, savedIntent).setup().get();
        // The saved screen loads its picture asynchronously, so the test waits until the share
        // image view holds a drawable.
        waitFor(() -> ((android.widget.ImageView) saved.findViewById(R.id.share_imageView)).getDrawable() != null);
        int[] buttons = {R.id.instagram_share, R.id.whatsapp_share, R.id.facebook_share, R.id.more};
        // The first three share buttons each target one app's package. The last button sets no
        // package.
        String[] packages = {"com.instagram.android", "com.whatsapp", "com.facebook.katana", null};
        for (int i = 0; i < buttons.length; i++) {
            saved.findViewById(buttons[i]).performClick();
            Intent share = shadowOf(saved).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(packages[i], share.getPackage());
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            // Each share sends the saved file through the app's file provider authority, with a
            // path ending in the file's name.
            assertEquals("com.asterplay.photocollage.fileprovider", stream.getAuthority());
            assertTrue(stream.getPath().endsWith(new File(path).getName()));
        }
        // The toolbar icon leads to MainActivity, and the make-another button leads back to the
        // picker.
        saved.findViewById(R.id.toolbar_right_icon).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
        saved.findViewById(R.id.bt_share_makeanother).performClick();
        assertEquals(FotoSelectImageActivity.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
    }
}
