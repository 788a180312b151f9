/*
 * Renders FotoTestActivity's test view into a bitmap and samples three fixed points to see how
 * each blend button combines a logo with a path. pixels() optionally clicks a button, draws the
 * view and reads the points. The first test checks them against white, black and the logo's own
 * colour for five modes. The second opens the effect panel, switches to its texture tab and
 * cancels it.
 */
package com.evlalix.fotocollage.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.asterplay.photocollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FotoTestActivityTest {

    /** Pixels of the test view at: in the path under the logo's transparent corner, out of the path on the logo, in both. */
    private static int[] pixels(FotoTestActivity activity, int button) {
        // Passing 0 samples the current mode without clicking anything.
        if (button != 0) {
            activity.findViewById(button).performClick();
        }
        View view = activity.findViewById(R.id.test_view);
        // The bitmap takes the view's laid-out size; the sample at (170, 184) at most needs at
        // least 171x185 px.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new int[] {bitmap.getPixel(106, 184), bitmap.getPixel(170, 125), bitmap.getPixel(145, 145)};
    }

    @Test
    public void blendButtonsChangeHowTheLogoMeetsThePath() {
        FotoTestActivity activity = Robolectric.buildActivity(FotoTestActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The logo colour is taken from the point inside both path and logo at the starting mode;
        // it must differ from white, or logo and background could not be told apart.
        int logo = pixels(activity, 0)[2];
        assertNotEquals(Color.WHITE, logo);
        int white = Color.WHITE;
        int black = Color.BLACK;
        // SRC_IN at start: the logo only inside the path.
        assertArrayEquals(new int[] {white, white, logo}, pixels(activity, 0));
        assertArrayEquals(new int[] {white, logo, logo}, pixels(activity, R.id.button_02)); // SRC
        assertArrayEquals(new int[] {white, logo, white}, pixels(activity, R.id.button_03)); // SRC_OUT
        // The first point, inside the path but under the logo's transparent corner, turns black in
        // the two modes that keep the path's own pixels there.
        assertArrayEquals(new int[] {black, logo, logo}, pixels(activity, R.id.button_04)); // SRC_OVER
        assertArrayEquals(new int[] {black, white, logo}, pixels(activity, R.id.button_05)); // SRC_ATOP
    }

    @Test
    public void adjustOpensTheEffectPanelAndCancelClosesIt() {
        FotoTestActivity activity = Robolectric.buildActivity(FotoTestActivity.class, new Intent()).setup().get();
        // button_01 opens the effect panel and swaps the usual title for the custom one.
        activity.findViewById(R.id.button_01).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.custom_title).getVisibility());
        activity.findViewById(R.id.button_texture).performClick();
        // isShown also requires every ancestor to be visible, so this proves the texture list is
        // really on screen.
        assertTrue(activity.findViewById(R.id.texture_RecyclerView).isShown());
        activity.findViewById(R.id.custom_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_container).getVisibility());
        // After cancel the container is gone and the ordinary title is back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_title).getVisibility());
    }
}
