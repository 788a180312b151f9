/*
 * Robolectric tests, with native graphics so that pixels are real, of a CollageEffectView built on
 * a small generated photo. They cover effect sessions with cancel and reset, the twenty mirror
 * modes checked pixel by pixel, pans shared between modes, clip rectangles at tall ratios, and
 * saving as JPEG. Rendered output is compared through createPreview, either exactly with sameAs or
 * channel by channel with assertNear.
 */
package com.evlalix.fotocollage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.asterplay.photocollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEffectViewTest {

    private static CollageEffectView view(int w, int h) {
        return new CollageEffectView(RuntimeEnvironment.getApplication(), CollageProviderTest.photo(64, 48), w, h);
    }

    private static void assertNear(String what, int expected, int actual) {
        // Shifts 0, 8 and 16 pick blue, green and red; alpha is not compared. Each channel may
        // differ by up to 12, so 0x808080 against 0x8c8080 passes (128 against 140) and small
        // resampling or JPEG differences do not fail the test.
        for (int shift = 0; shift < 24; shift += 8) {
            int e = (expected >> shift) & 255;
            int a = (actual >> shift) & 255;
            assertTrue(what + " " + Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), Math.abs(e - a) <= 12);
        }
    }

    @Test
    public void effectSessionRendersAndCancelRestoresThePhoto() {
        CollageEffectView view = view(200, 200);
        // This preview, taken before any effect, is the baseline that later previews are compared
        // with.
        Bitmap original = view.createPreview(200, 200);
        view.startEffect();
        // Parameter 1 sets the filter, as getCurrentParameter().filter shows below.
        view.setEffectParameter(1, 2);
        view.setEffectParameter(16, 3);
        assertEquals(2, view.getCurrentParameter().filter);
        assertFalse(view.createPreview(200, 200).sameAs(original));

        view.cancelEffect();
        assertEquals(0, view.getCurrentParameter().filter);
        assertTrue(view.createPreview(200, 200).sameAs(original));

        // This is set outside a session; resetEffects returns the frame index to 0 and the preview
        // to the baseline.
        view.setEffectParameter(2, 1);
        assertEquals(1, view.getCurrentFrameIndex());
        assertFalse(view.createPreview(200, 200).sameAs(original));
        view.resetEffects();
        assertEquals(0, view.getCurrentFrameIndex());
        assertTrue(view.createPreview(200, 200).sameAs(original));
    }

    /** Every copy a mode draws is its first cell seen through the copy's mirror matrix. */
    @Test
    public void theTwentyMirrorModesGiveMirroredHalvesAndQuadrants() {
        CollageEffectView view = view(200, 200);
        for (int mode = 0; mode < 20; mode++) {
            view.selectIndex(mode);
            Bitmap shot = view.createPreview(200, 200);
            CollageEffectView.Region region = view.getCurrentRegion();
            RectF[] rects = {region.rect2, region.rect3, region.rect4};
            Matrix[] matrices = {region.matrix1, region.matrix2, region.matrix3};
            // Only QUARTERS modes draw three copies, in rect2 to rect4; the others draw one, in
            // rect2, checked through matrix1.
            int copies = region.kind == CollageEffectView.Region.QUARTERS ? 3 : 1;
            for (int c = 0; c < copies; c++) {
                // u takes the values 0.2, 0.5 and 0.8, while y uses 1 - 0.8u (0.84, 0.6 and 0.36
                // of the height), so the samples run diagonally across the cell rather than along
                // one axis.
                for (float u = .2f; u < .9f; u += .3f) {
                    float px = region.rect1.left + u * region.rect1.width();
                    float py = region.rect1.top + (1 - u * .8f) * region.rect1.height();
                    // The sample's offset within rect1 is moved to the same offset in copy c's
                    // rect and then mapped by that copy's matrix; the pixel there must match the
                    // sample.
                    float[] q = {rects[c].left + px - region.rect1.left, rects[c].top + py - region.rect1.top};
                    matrices[c].mapPoints(q);
                    assertNear("mode " + mode + " copy " + c, shot.getPixel((int) px, (int) py), shot.getPixel((int) q[0], (int) q[1]));
                }
            }
        }
        // the preview strip offers all twenty modes, each drawn its own way
        HorizontalButtonsAdapter previews = new HorizontalButtonsAdapter(RuntimeEnvironment.getApplication(), view, R.color.collage_press_color, R.color.black);
        assertEquals(20, previews.getItemCount());
        assertFalse(previews.createEffectBitmap(0).sameAs(previews.createEffectBitmap(2)));
        // the photo is a gradient, so equal pixels mean mirrored: mode 0 mirrors left and right,
        // mode 2 top and bottom, mode 4 both
        int[][] checks = {{0, 1, 0}, {2, 0, 1}, {4, 1, 1}};
        for (int[] check : checks) {
            view.selectIndex(check[0]);
            Bitmap shot = view.createPreview(200, 200);
            RectF clip = view.getEffectRectF();
            int x = (int) (clip.left + clip.width() * .2f);
            int y = (int) (clip.top + clip.height() * .3f);
            // This mirrors across the clip's centre: in a clip from 0 to 200, x = 40 pairs with
            // 200 - 1 - 40 = 159.
            int mx = check[1] == 1 ? (int) (clip.right + clip.left) - 1 - x : x;
            int my = check[2] == 1 ? (int) (clip.bottom + clip.top) - 1 - y : y;
            assertNear("mode " + check[0], shot.getPixel(x, y), shot.getPixel(mx, my));
        }
    }

    /** A pan in one mode shows in another mode built on the same crop. */
    @Test
    public void aPanCarriesOverToTheModesSharingTheCrop() {
        CollageEffectView view = view(200, 200);
        // layout gives the view its 200 x 200 bounds before any touch is dispatched.
        view.layout(0, 0, 200, 200);
        view.selectIndex(0);
        // Copied into a new Rect, so the value from before the pan is kept whatever later happens
        // to the returned object.
        android.graphics.Rect before = new android.graphics.Rect(view.getCurrentRegion().getRoundedArea());
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 150, 100, 0));
        // A 10 px drag to the left, from x 150 to 140, made while mode 0 is selected.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, 140, 100, 0));
        android.graphics.Rect panned = new android.graphics.Rect(view.getCurrentRegion().getRoundedArea());
        assertFalse(before.equals(panned));
        view.selectIndex(8);
        assertEquals(panned, view.getCurrentRegion().getRoundedArea());
    }

    /** At tall ratios every mode stays inside the view and keeps the ratio. */
    @Test
    public void tallRatiosFitEveryModeInTheView() {
        CollageEffectView view = view(300, 400);
        float[][] ratios = {{1, 2}, {2, 3}, {9, 16}};
        for (float[] ratio : ratios) {
            view.setAspect(ratio[0], ratio[1]);
            // setSize is called again after setAspect, so the 300 x 400 view is laid out for the
            // new ratio.
            view.setSize(300, 400, true, false);
            for (int mode = 0; mode < 20; mode++) {
                view.setCurrentIndex(mode);
                RectF clip = view.getEffectRectF();
                String what = ratio[0] + ":" + ratio[1] + " mode " + mode + " " + clip;
                // Half a pixel of slack is allowed on each side. For 9:16 the width over height is
                // 0.5625; a clip 300 wide would be 533 tall, so it must be narrower than the view
                // to fit in 400.
                assertTrue(what, clip.left >= -0.5f && clip.top >= -0.5f && clip.right <= 300.5f && clip.bottom <= 400.5f);
                assertEquals(what, ratio[0] / ratio[1], clip.width() / clip.height(), 0.01f);
            }
        }
    }

    @Test
    public void saveImageWritesTheMirroredPictureAsJpeg() throws Exception {
        CollageEffectView view = view(100, 100);
        String path = view.saveImage(100, 100);
        assertTrue(path, path.endsWith(".jpg") && new File(path).length() > 0);
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(path)) {
            saved = BitmapFactory.decodeStream(in);
        }
        // A 100 x 100 view saves a square picture.
        assertEquals(saved.getWidth(), saved.getHeight());
        // x at a fifth and its mirror at four fifths minus 1 pair about the centre: for a width of
        // 100 they are 20 and 79, since 20 + 79 = 99. The tolerance absorbs JPEG loss.
        assertNear("mirror", saved.getPixel(saved.getWidth() / 5, saved.getHeight() / 2), saved.getPixel(saved.getWidth() * 4 / 5 - 1, saved.getHeight() / 2));
    }
}
