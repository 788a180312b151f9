package com.evlalix.fotocollage.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    private static boolean touch(StickerView view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean handled = view.onTouchEvent(event);
        event.recycle();
        return handled;
    }

    private static int pixel(StickerView view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** A touch puts the sticker in edit, its move icon scales it, a drag moves it, its close icon deletes it. */
    @Test
    public void stickerFollowsItsIcons() {
        StickerView view = new StickerView(RuntimeEnvironment.getApplication());
        Bitmap sticker = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.RED);
        view.setBitmap(sticker);
        view.layout(0, 0, 300, 300);
        List<String> calls = new ArrayList<>();
        view.setOperationListener(new StickerView.OnStickerOperationListener() {
            public void onDeleteClick() { calls.add("delete"); }
            public void onEdit(StickerView stickerView) { calls.add("edit"); stickerView.setInEdit(true); }
            public void onTop(StickerView stickerView) { calls.add("top"); }
        });
        // placed centred at a third of the view: 100..200
        assertEquals(Color.RED, pixel(view, 150, 150));
        assertNotEquals(Color.RED, pixel(view, 70, 150));
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 20, 20));

        touch(view, MotionEvent.ACTION_DOWN, 150, 150);
        touch(view, MotionEvent.ACTION_UP, 150, 150);
        assertEquals(List.of("top", "edit"), calls);

        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 250, 250);
        touch(view, MotionEvent.ACTION_UP, 250, 250);
        assertEquals(Color.RED, pixel(view, 70, 150));

        touch(view, MotionEvent.ACTION_DOWN, 150, 150);
        touch(view, MotionEvent.ACTION_MOVE, 190, 150);
        touch(view, MotionEvent.ACTION_UP, 190, 150);
        assertNotEquals(Color.RED, pixel(view, 70, 150));
        assertEquals(Color.RED, pixel(view, 280, 150));

        touch(view, MotionEvent.ACTION_DOWN, 90, 50);
        assertEquals("delete", calls.get(calls.size() - 1));
    }
}
