/*
 * Opens MirrorNewActivity on a two-colour PNG and checks that choosing a mirror entry, and then a
 * shape entry, each change what the effect view draws. writePhoto writes the test picture and
 * returns its path, and other tests reuse it. draw renders effectView into a bitmap of its
 * laid-out size. tap clicks a list item and runs 100 ms of looper time so the redraw lands before
 * the next comparison.
 */
package com.evlalix.fotocollage.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.asterplay.photocollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorNewActivityTest {

    /** A photo red on its left half and blue on its right, so each mirror shows another picture. */
    public static String writePhoto(String name) throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.BLUE);
        // Clipping to the left 100 of 200 px limits the second fill, leaving red on the left and
        // blue on the right.
        canvas.clipRect(0, 0, 100, 120);
        canvas.drawColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the two colours survive exactly.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    static Bitmap draw(MirrorNewActivity activity) {
        Bitmap bitmap = Bitmap.createBitmap(activity.effectView.getWidth(), activity.effectView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.effectView.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void tap(MirrorNewActivity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        // Expects the activity's own layout to have created the holder; an unlaid list would give
        // null here.
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void mirrorAndShapeButtonsChangeTheMirroredPicture() throws Exception {
        Intent intent = new Intent().putExtra("selectedImagePath", writePhoto("mirror.png")).putExtra("max_size", 1000);
        MirrorNewActivity activity = Robolectric.buildActivity(MirrorNewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // canSave turns true once the photo has loaded, so the drawings below show the real
        // picture.
        assertTrue(activity.canSave);
        Bitmap before = draw(activity);

        tap(activity, R.id.mirror_mirror_button_list, 1);
        Bitmap mirrored = draw(activity);
        assertFalse(before.sameAs(mirrored));

        activity.findViewById(R.id.button_mirror_shape).performClick();
        // The shape button brings up the shape list before its third entry is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(activity, R.id.mirror_shape_button_list, 2);
        assertFalse(mirrored.sameAs(draw(activity)));
    }
}
