/*
 * Runs CollageActivity on two copies of one written photo, in grid and scrapbook modes, and checks
 * what stickers and photos do to the drawn and saved pictures. start polls until collageView
 * exists, because the collage is built after setup returns. pickHeartAndStar hands the activity a
 * picker result holding a heart and then a star, and both land at the centre of main_layout.
 * Pixels are read by drawing the layout into a bitmap under native graphics; the saved picture is
 * decoded from the path the activity passes on and compared within a tolerance.
 */
package com.evlalix.fotocollage.collagelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.asterplay.photocollage.R;
import com.evlalix.fotocollage.activities.MirrorNewActivityTest;
import com.evlalix.fotocollage.activities.StickerListActivity;
import com.evlalix.fotocollage.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

import stickers.StickerItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {

    private static StickerItem sticker(String path) {
        StickerItem item = new StickerItem();
        item.setPath(path);
        return item;
    }

    /**
     * Keeps StickerView children in child order, which is drawing order, so the last entry is
     * drawn on top.
     */
    private static ArrayList<StickerView> stickers(ViewGroup layout) {
        ArrayList<StickerView> views = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof StickerView) {
                views.add((StickerView) layout.getChildAt(i));
            }
        }
        return views;
    }

    /** The colour in the middle of the canvas, where every sticker starts. */
    private static int middle(ViewGroup layout) {
        // The layout must already be measured; createBitmap throws on a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        return bitmap.getPixel(layout.getWidth() / 2, layout.getHeight() / 2);
    }

    /**
     * Down and up share one point and time, so no movement is reported between them.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static CollageActivity start(boolean scrapbook) throws Exception {
        String photo = MirrorNewActivityTest.writePhoto("collage.png");
        // The id, path and orientation arrays are parallel, one entry per photo, and both paths
        // name the same file.
        Intent intent = new Intent().putExtra("photo_id_list", new long[] {1, 2})
                .putExtra("photo_path_list", new String[] {photo, photo})
                .putExtra("photo_orientation_list", new int[] {0, 0})
                .putExtra("is_scrapbook", scrapbook);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        // Up to 300 rounds, about three seconds of sleep, before giving up.
        for (int i = 0; i < 300 && activity.collageView == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return activity;
    }

    /** Picks a heart, then a star over it, in the sticker picker; returns the layout they stand in. */
    private static ViewGroup pickHeartAndStar(CollageActivity activity) {
        ArrayList<StickerItem> picked = new ArrayList<>();
        picked.add(sticker("hearts/heart_red.png"));
        picked.add(sticker("stars/star_cyan.png"));
        // Request code 89 is where the activity takes a sticker pick; the picker itself never
        // runs, because receiveResult hands the list straight back.
        activity.startActivityForResult(new Intent(activity, StickerListActivity.class), 89);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("imgSticker", picked));
        // 100 ms of looper time for the stickers to be added and laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.findViewById(R.id.main_layout);
    }

    @Test
    public void savedCollageHoldsItsStickersWhereTheyStood() throws Exception {
        CollageActivity activity = start(false);
        ViewGroup layout = pickHeartAndStar(activity);
        StickerView star = stickers(layout).get(1);
        // With both stickers at the centre, the middle pixel shows the star, added last.
        assertEquals(Color.rgb(0, 190, 210), middle(layout));
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        // size, a third of the shorter side, is how far the star is dragged, far enough that
        // afterwards the centre shows only the heart and the offset point only the star.
        float size = Math.min(layout.getWidth(), layout.getHeight()) / 3f;
        long now = SystemClock.uptimeMillis();
        star.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        star.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + size, y, 0));
        star.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + size, y, 0));

        // Save starts an activity for a result; cancelling it must still lead to a next start
        // whose imagePath names the saved file.
        activity.findViewById(R.id.toolbar_right_text).performClick();
        Intent saving = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(saving, Activity.RESULT_CANCELED, null);
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
        // The saved picture covers only the effect rectangle, so layout coordinates are shifted by
        // its left and top to reach the same spots.
        RectF frame = activity.collageView.getEffectRectF();
        assertNear(Color.rgb(220, 20, 60), saved.getPixel(Math.round(x - frame.left), Math.round(y - frame.top)));
        assertNear(Color.rgb(0, 190, 210), saved.getPixel(Math.round(x + size - frame.left), Math.round(y - frame.top)));
    }

    /** The saved picture is a JPEG: each channel within a few steps. */
    private static void assertNear(int expected, int actual) {
        // The third argument is the allowed delta per channel.
        assertEquals(Color.red(expected), Color.red(actual), 12);
        assertEquals(Color.green(expected), Color.green(actual), 12);
        assertEquals(Color.blue(expected), Color.blue(actual), 12);
    }

    @Test
    public void scrapbookDeletedDownToOnePhotoKeepsWorkingAndAnUndecodablePhotoCloses() throws Exception {
        CollageActivity activity = start(true);
        View canvas = activity.collageView;
        // A tap a quarter across and halfway down selects the photo there; its context delete must
        // leave a list of one bitmap.
        tap(canvas, canvas.getWidth() / 4f, canvas.getHeight() / 2f);
        activity.findViewById(R.id.button_collage_context_delete).performClick();
        assertEquals(1, activity.collageView.getBitmapListLength());

        java.io.File notAPhoto = new java.io.File(activity.getCacheDir(), "note.png");
        // A file holding text decodes to no bitmap, and the single-photo launch must then finish
        // instead of staying open.
        java.nio.file.Files.writeString(notAPhoto.toPath(), "not a picture");
        CollageActivity single = Robolectric.buildActivity(CollageActivity.class,
                new Intent().putExtra("selected_image_path", notAPhoto.getPath())).setup().get();
        for (int i = 0; i < 300 && !single.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(true, single.isFinishing());
    }

    @Test
    public void scrapbookAddsPickedStickersThatComeToTheTopAndDelete() throws Exception {
        CollageActivity activity = start(true);
        // Scrapbook mode hides the layout button.
        assertEquals(View.GONE, activity.findViewById(R.id.button_collage_layout).getVisibility());
        ViewGroup layout = pickHeartAndStar(activity);
        ArrayList<StickerView> views = stickers(layout);
        assertEquals(2, views.size());
        assertEquals(Color.rgb(0, 190, 210), middle(layout));

        // Touching the heart under the star raises it.
        StickerView heart = views.get(0);
        tap(heart, layout.getWidth() / 2f, layout.getHeight() / 2f);
        // Raising moves the heart to the last child, so it is drawn on top and the middle pixel
        // turns to its colour.
        assertSame(heart, layout.getChildAt(layout.getChildCount() - 1));
        assertEquals(Color.rgb(220, 20, 60), middle(layout));

        // The heart is in edit now: its close icon at the top left corner deletes it.
        float size = Math.min(layout.getWidth(), layout.getHeight()) / 3f;
        // (width - size) / 2 and (height - size) / 2 give the top left corner of a size-by-size
        // box centred in the layout; after the delete only the star is left at the centre.
        tap(heart, (layout.getWidth() - size) / 2f, (layout.getHeight() - size) / 2f);
        assertEquals(1, stickers(layout).size());
        assertEquals(Color.rgb(0, 190, 210), middle(layout));
    }
}
