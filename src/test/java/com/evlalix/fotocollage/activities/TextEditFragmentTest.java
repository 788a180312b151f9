/*
 * Tests the text editing panel fragment against a real CanvasTextView: preset colours, alignment,
 * the edit, copy and close callbacks, closing the open tab on request, and the colour wheel
 * dialog. setUp builds a vertical layout by hand, with the FotoMainLayout holding the text taking
 * the spare height and a frame below it holding the fragment. It then commits the fragment at once
 * so the fragment's view exists. Each click idles the main looper so posted work has run before
 * the asserts, and the listener records every callback in actions, keeping both which ran and
 * their order.
 */
package com.evlalix.fotocollage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.asterplay.photocollage.R;
import com.evlalix.fotocollage.views.canvastext.CanvasTextView;
import com.flask.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import util.BitmapUtils;

@RunWith(RobolectricTestRunner.class)
public class TextEditFragmentTest {
    private CanvasTextView text;
    private View panel;
    private TextEditFragment fragment;
    /**
     * Filled by the listener in setUp; its order matters for the list equality check.
     */
    private final List<String> actions = new ArrayList<>();

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme must be set before setup runs onCreate, because AppCompatActivity throws on a
        // theme that is not an AppCompat one.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        FotoMainLayout main = new FotoMainLayout(activity, null);
        // -1 is MATCH_PARENT; height 0 with weight 1 gives the text area all the height the
        // container does not take, and -2 sizes the container as WRAP_CONTENT.
        root.addView(main, new LinearLayout.LayoutParams(-1, 0, 1f));
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(-1, -2));
        activity.setContentView(root);
        // One 40 by 40 bitmap serves as all eight handle images the constructor takes.
        Bitmap handle = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        text = new CanvasTextView(activity, "Hello", 600, 200, 200, null,
                handle, handle, handle, handle, handle, handle, handle, handle);
        main.addView(text);
        fragment = new TextEditFragment(activity, text);
        fragment.setListener(new TextEditFragment.TextActionListener() {
            public void onEdit(CanvasTextView t) { actions.add("edit"); }
            public void onCopy(CanvasTextView t) { assertSame(text, t); actions.add("copy"); }
            public void onClose(CanvasTextView t) { actions.add("close"); }
        });
        // commitNow attaches the fragment synchronously, so getView on the next line already
        // returns its view.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        panel = fragment.getView();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        panel.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void presetColourAlignCopyAndCloseReachTheText() {
        click(R.id.button_color);
        RecyclerView colors = panel.findViewById(R.id.RecyclerView_color);
        // Position 3 must apply BitmapUtils.colors[3], count as a preset rather than a custom
        // colour, and leave the palette mask hidden.
        colors.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(BitmapUtils.colors[3], text.getTextColor());
        assertFalse(text.hasCustomColorSet());
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.button_palette_mask).getVisibility());

        click(R.id.button_align);
        click(R.id.panel_inputflow_right);
        assertEquals(Gravity.RIGHT, text.getTextAlign());
        click(R.id.panel_inputflow_center);
        assertEquals(Gravity.CENTER, text.getTextAlign());

        click(R.id.button_edit);
        click(R.id.button_copy);
        click(R.id.button_close);
        // Equality with a list checks the order of the three callbacks as well as their presence.
        assertEquals(List.of("edit", "copy", "close"), actions);
    }

    @Test
    public void theOpenEditTabClosesOnRequest() {
        click(R.id.button_edit);
        // true means a tab was open; the one-second idle lets the close finish before its
        // container is checked hidden, and a second call then finds nothing open.
        assertTrue(fragment.closeTabIfOpen());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(panel.findViewById(R.id.recyclerview_container).isShown());
        assertFalse(fragment.closeTabIfOpen());
    }

    @Test
    public void colourWheelDialogReturnsThePickedColour() {
        int before = text.getTextColor();
        click(R.id.button_color);
        click(R.id.button_palette);
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // The negative button must close the dialog and leave the colour as it was.
        dialog.findViewById(R.id.negative).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(before, text.getTextColor());

        click(R.id.button_palette);
        dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = dialog.findViewById(R.id.color_picker_view);
        // The wheel must be laid out, since the touch point below is derived from its size.
        assertTrue(wheel.getHeight() > 0);
        // Straight below the centre, on the rim: hue 90, full saturation.
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // x is the horizontal centre, and y the last pixel row still inside the view.
            MotionEvent event = MotionEvent.obtain(now, now, action, wheel.getWidth() / 2f, wheel.getHeight() - 1, 0);
            wheel.dispatchTouchEvent(event);
        }
        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Color.HSVToColor(new float[]{90f, 1f, 1f}), text.getTextColor());
        // A wheel colour counts as custom and shows the palette mask, the reverse of the preset
        // case.
        assertTrue(text.hasCustomColorSet());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.button_palette_mask).getVisibility());
    }
}
