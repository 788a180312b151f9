/*
 * Tests CanvasTextView inside a FotoMainLayout. Touches go through dispatchTouchEvent at screen
 * points computed from the text data's own matrix, so the expected points follow whatever
 * transform the view holds. The drag, rotation and tap tests compare corner and centre positions
 * before and after a gesture. The drawing test instead renders the laid-out layout and measures
 * where red pixels fall. Each test gets a new activity, layout and view from setUp, and calls
 * records listener callbacks in the order they fire.
 */
package com.evlalix.fotocollage.views.canvastext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evlalix.fotocollage.activities.EffectProcessor;
import com.evlalix.fotocollage.activities.EffectView;
import com.evlalix.fotocollage.activities.FotoMainLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTextViewTest {
    private CanvasTextView view;
    private FotoMainLayout layout;
    private final List<String> calls = new ArrayList<>();
    /**
     * Event clock shared by a test's gestures. touch adds 1000 ms before each down and 20 ms
     * before any other action, so gestures sit a second apart and their steps 20 ms apart.
     */
    private long time = SystemClock.uptimeMillis();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new FotoMainLayout(activity, null);
        activity.setContentView(layout);
        // One blank 40x40 bitmap fills all eight image slots. The tests find the handles by box
        // geometry, not by these images.
        Bitmap handle = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view = new CanvasTextView(activity, "Hello text", 600, 300, 300, null,
                handle, handle, handle, handle, handle, handle, handle, handle);
        layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setListener(new CanvasTextView.TextListener() {
            public void onTextTap(CanvasTextView v) { calls.add("text"); }
            public void onTopLeftTap(CanvasTextView v) { calls.add("topLeft"); }
            public void onTopRightTap(CanvasTextView v) { calls.add("topRight"); }
            public void onBottomLeftTap(CanvasTextView v) { calls.add("bottomLeft"); }
            public void onTouchDown(CanvasTextView v) { calls.add("down"); }
        });
    }

    // Corners of the text box in text space: 0 left, 1 right; 0 top, 1 bottom.
    private float[] corner(int right, int bottom) {
        // Widens the text layout bounds by boxPadding left and right and by padTop above and
        // below, then maps the chosen corner through the matrix. For example, (1, 0) gives the
        // top-right point the corner-tap test hits.
        CanvasTextData data = view.getTextData();
        float x = right == 0 ? data.getOriginX() - view.boxPadding
                : data.getOriginX() + data.getLayoutWidth() + view.boxPadding;
        float y = bottom == 0 ? data.getOriginY() - view.padTop
                : data.getOriginY() + data.getLayoutHeight() + view.padTop;
        return screen(x, y);
    }

    private float[] screen(float x, float y) {
        float[] p = {x, y};
        view.getTextData().matrix.mapPoints(p);
        return p;
    }

    private float[] center() {
        // Midpoint of two opposite mapped corners. A move, rotation or scale keeps midpoints, so
        // this stays the box centre after any of them.
        float[] a = corner(0, 0), b = corner(1, 1);
        return new float[]{(a[0] + b[0]) / 2, (a[1] + b[1]) / 2};
    }

    // Inside the box but off its centre: a touch on the exact centre has no angle.
    private float[] body() {
        float[] c = center();
        return new float[]{c[0] + 20, c[1] + 5};
    }

    private void touch(int action, float x, float y) {
        time += action == MotionEvent.ACTION_DOWN ? 1000 : 20;
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(float[] from, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private void tap(float[] at) {
        touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(MotionEvent.ACTION_UP, at[0], at[1]);
    }

    @Test
    public void drawsTheTextCentredInTheCanvas() {
        // An effect view whose rect matches the 400x600 layout, with no effects and no saving.
        layout.setEffectabeView(new EffectView(layout.getContext()) {
            public RectF getEffectRectF() { return new RectF(0, 0, 400, 600); }
            protected EffectProcessor[] getEffectedBitmaps() { return new EffectProcessor[0]; }
            public String saveImage(int outWidth, int outHeight) { return null; }
        });
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 600);
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        // Only pixels that are exactly red count, so anti-aliased edges drop out. More than 100
        // must exist, and their mean x must lie within 20 px of 200, the horizontal middle.
        long sumX = 0, count = 0;
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 400; x++) {
                if (bitmap.getPixel(x, y) == Color.RED) {
                    sumX += x;
                    count++;
                }
            }
        }
        assertTrue(count > 100);
        assertEquals(200f, (float) sumX / count, 20f);
    }

    @Test
    public void dragMovesTheText() {
        float[] c = center();
        float[] b = body();
        // Starting from body, off the centre, a drag by (50, 30) must move the box centre by the
        // same amount within 0.5 px and leave the scale at 1.
        drag(b, b[0] + 50, b[1] + 30);
        float[] moved = center();
        assertEquals(c[0] + 50, moved[0], 0.5f);
        assertEquals(c[1] + 30, moved[1], 0.5f);
        assertEquals(1f, view.getScale(), 0.001f);
    }

    @Test
    public void bottomRightHandleRotatesAndScalesAroundTheCentre() {
        float[] c = center();
        float[] handle = corner(1, 1);
        // v runs from the centre to the bottom-right handle. The target c + 2·(-vy, vx) is v
        // turned 90° clockwise in y-down screen space and doubled, so v = (100, 40) gives an
        // offset of (-80, 200).
        float vx = handle[0] - c[0], vy = handle[1] - c[1];
        // A quarter turn clockwise at twice the distance from the centre.
        drag(handle, c[0] - 2 * vy, c[1] + 2 * vx);
        float[] values = new float[9];
        view.getTextData().matrix.getValues(values);
        assertEquals(2f, view.getScale(), 0.01f);
        // With rotation θ and scale s, MSKEW_Y holds s·sinθ and MSCALE_X holds s·cosθ, so their
        // atan2 is θ, expected here as 90° within 2°.
        assertEquals(90f, Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])), 2f);
        // The centre must not move by more than 0.5 px, so the rotation and scale act about it.
        float[] after = center();
        assertEquals(c[0], after[0], 0.5f);
        assertEquals(c[1], after[1], 0.5f);
    }

    @Test
    public void cornerTapsReachTheListener() {
        tap(corner(1, 0));
        assertEquals("topRight", calls.get(calls.size() - 1));
        calls.clear();
        // Unlike the top-right tap, top-left and bottom-left taps must fire their corner callback
        // exactly once and then end with onTextTap.
        tap(corner(0, 0));
        assertEquals(1, Collections.frequency(calls, "topLeft"));
        assertEquals("text", calls.get(calls.size() - 1));
        calls.clear();
        tap(corner(0, 1));
        assertEquals(1, Collections.frequency(calls, "bottomLeft"));
        assertEquals("text", calls.get(calls.size() - 1));
    }

    @Test
    public void tapInsideSelectsAndTapOutsideDeselects() {
        tap(body());
        assertTrue(view.getTextSelected());
        calls.clear();
        // (5, 5) is taken as outside the box. A tap there must clear the selection and reach no
        // listener method, not even onTouchDown.
        tap(new float[]{5, 5});
        assertFalse(view.getTextSelected());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void measureTextWidthMeasuresTheGivenText() {
        assertTrue(CanvasTextView.measureTextWidth(view.getContext(), "W")
                > CanvasTextView.measureTextWidth(view.getContext(), "i"));
    }

    /** A new font keeps the width a long text wraps at, and an empty text takes a font too. */
    @Test
    public void fontChangeRelayoutsWithinTheWidthCap() {
        Bitmap handle = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        String[] texts = {"", "Hello text ".repeat(20)};
        // Each view here is a local that shadows the field and is never added to the layout. For
        // an empty text and a 220-character one, setTextFont(null) must leave the layout width
        // exactly unchanged, and that width must stay under 600.
        for (String text : texts) {
            CanvasTextView view = new CanvasTextView(layout.getContext(), text, 600, 300, 300, null,
                    handle, handle, handle, handle, handle, handle, handle, handle);
            float width = view.getTextData().getLayoutWidth();
            view.setTextFont(null);
            assertEquals(width, view.getTextData().getLayoutWidth(), 0f);
            assertTrue(width < 600);
        }
    }
}
