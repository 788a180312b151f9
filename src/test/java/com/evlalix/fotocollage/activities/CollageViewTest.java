package com.evlalix.fotocollage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import com.asterplay.photocollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.collage.layout.Layout2;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageViewTest {
    private static final int[] COLORS = {0xFFFF0000, 0xFF0000FF, 0xFF00FF00, 0xFFFFFF00, 0xFF00FFFF,
            0xFFFF00FF, 0xFF800000, 0xFF008000, 0xFF000080};
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap[] photos(int count) {
        Bitmap[] bitmaps = new Bitmap[count];
        for (int i = 0; i < count; i++) {
            bitmaps[i] = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
            bitmaps[i].eraseColor(COLORS[i]);
        }
        return bitmaps;
    }

    private CollageView view(int count, boolean scrapbook) {
        CollageView view = new CollageView(context, 500, 500, photos(count), scrapbook, scrapbook, true);
        view.layout(0, 0, 500, 500);
        return view;
    }

    private static Bitmap draw(CollageView view) {
        Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean inside(PointF[] polygon, float x, float y) {
        boolean in = false;
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            PointF a = polygon[i], b = polygon[j];
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                in = !in;
            }
        }
        return in;
    }

    private static void touch(CollageView view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** Every page for 2, 3 and 9 photos shows each photo, and only inside its own polygon. */
    @Test
    public void photosDrawInsideTheirPolygons() {
        for (int count : new int[]{2, 3, 9}) {
            CollageView view = view(count, false);
            int pages = view.getShapeLayouts().size();
            assertEquals(Layout2.imageResIds[count - 1].length, pages);
            for (int page = 0; page < pages; page++) {
                view.setCurrentCollageIndex(page);
                CollageView.Shape[] shapes = view.getShapeLayouts().get(page).shapes;
                assertEquals(count, shapes.length);
                Bitmap bitmap = draw(view);
                boolean[] seen = new boolean[count];
                for (int y = 1; y < 500; y += 4) {
                    for (int x = 1; x < 500; x += 4) {
                        int pixel = bitmap.getPixel(x, y);
                        for (int i = 0; i < count; i++) {
                            if (pixel == COLORS[i]) {
                                seen[i] = true;
                                assertTrue(count + " photos page " + page + " photo " + i + " at " + x + "," + y,
                                        inside(shapes[i].points, x, y));
                            }
                        }
                    }
                }
                for (int i = 0; i < count; i++) {
                    assertTrue(count + " photos page " + page + " photo " + i + " not drawn", seen[i]);
                }
            }
        }
    }

    /** Inner spacing opens a gap between cells, the outer border one at the frame, the radius rounds corners. */
    @Test
    public void spacingBorderAndRadiusChangeTheDrawing() {
        CollageView view = view(2, false);
        view.setCurrentCollageIndex(0);
        Bitmap before = draw(view);
        assertEquals(COLORS[0], before.getPixel(245, 250));
        assertEquals(COLORS[0], before.getPixel(3, 250));
        assertEquals(COLORS[0], before.getPixel(1, 1));

        view.setInnerSpacing(0, 50);
        assertEquals(Color.WHITE, draw(view).getPixel(245, 250));
        view.setCollageSize(20);
        Bitmap border = draw(view);
        assertEquals(Color.WHITE, border.getPixel(10, 250));
        assertEquals(COLORS[0], border.getPixel(25, 250));
        assertEquals(COLORS[0], border.getPixel(22, 22));
        view.setCornerRadius(100);
        Bitmap round = draw(view);
        assertEquals(Color.WHITE, round.getPixel(24, 24));
        assertEquals(COLORS[0], round.getPixel(100, 250));

        view.setPatternPaintColor(Color.BLACK);
        assertEquals(Color.BLACK, draw(view).getPixel(10, 250));
        view.prepareBlur();
        assertEquals(COLORS[0], draw(view).getPixel(10, 250));
        view.setBackgroundMode(0);
        assertEquals(Color.BLACK, draw(view).getPixel(10, 250));
    }

    /** The effect panel changes the selected photo only, and cancelling restores it. */
    @Test
    public void effectsChangeTheSelectedPhoto() {
        CollageView view = view(2, false);
        view.setCurrentShapeIndex(1);
        view.startEffect();
        view.setEffectParameter(1, 1);
        Bitmap filtered = draw(view);
        assertEquals(COLORS[0], filtered.getPixel(100, 250));
        assertNotEquals(COLORS[1], filtered.getPixel(400, 250));
        view.cancelEffect();
        assertEquals(COLORS[1], draw(view).getPixel(400, 250));
    }

    /** Swapping, deleting, flipping, and each zoom and move action returning its limit code. */
    @Test
    public void swapDeleteAndActionLimits() {
        CollageView view = view(2, false);
        List<Integer> deleted = new ArrayList<>();
        view.setOnStatusChangedListener(new CollageView.OnStatusChangedListener() {
            public void onTextApplied() { }
            public int getOuterNumber() { return 0; }
            public void onSelectBitmap(int index) { }
            public void onDeleteBitmap(int remainNum) { deleted.add(remainNum); }
            public void onSwapBitmap() { }
        });
        view.setCurrentCollageIndex(0);
        assertEquals(0, view.applyCollageAction(8));
        view.setCurrentShapeIndex(0);
        int[][] limits = {{8, 1}, {9, 2}, {10, 3}, {11, 4}, {12, 5}, {13, 6}};
        for (int[] limit : limits) {
            view.applyCollageAction(0);
            int code = 0;
            for (int i = 0; i < 100 && code == 0; i++) {
                code = view.applyCollageAction(limit[0]);
            }
            assertEquals("action " + limit[0], limit[1], code);
        }
        // fit leaves background above and below the wide photo in the tall cell
        view.applyCollageAction(1);
        assertEquals(Color.WHITE, draw(view).getPixel(125, 5));
        view.applyCollageAction(0);

        // photo 0 gets a green right half: flipping it brings the green to the left
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        new Canvas(view.getCurrentBitmaps()[0]).drawRect(50, 0, 100, 80, green);
        assertEquals(COLORS[0], draw(view).getPixel(100, 250));
        assertEquals(Color.GREEN, draw(view).getPixel(200, 250));
        view.applyCollageAction(4);
        assertEquals(Color.GREEN, draw(view).getPixel(100, 250));
        view.applyCollageAction(4);

        view.swapCells(0, 1);
        Bitmap swapped = draw(view);
        assertEquals(COLORS[1], swapped.getPixel(100, 250));
        assertEquals(COLORS[0], swapped.getPixel(300, 250));
        assertEquals(Color.GREEN, swapped.getPixel(450, 250));

        view.deleteShape(0, 0, 0);
        assertEquals(1, view.getBitmapListLength());
        assertEquals(List.of(1), deleted);
        Bitmap rest = draw(view);
        assertEquals(COLORS[0], rest.getPixel(100, 250));
        assertEquals(Color.GREEN, rest.getPixel(400, 250));
        view.deleteShape(0, 0, 0);
        assertEquals(1, view.getBitmapListLength());
    }

    /** In scrapbook mode a photo is selected by touch, scaled by its move icon and deleted by its close icon. */
    @Test
    public void scrapbookPhotoFollowsItsIcons() {
        CollageView view = view(2, true);
        Bitmap close = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_text_close_normal);
        Bitmap move = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_move_normal);
        view.setContextIcons(close, move, (NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.shadow_7));
        CollageView.Shape shape = view.getShapeLayouts().get(0).shapes[0];
        float[] corners = {50, 40, 0, 0, 100, 80, 0, 80};
        shape.matrix.mapPoints(corners);

        touch(view, MotionEvent.ACTION_DOWN, corners[0], corners[1]);
        touch(view, MotionEvent.ACTION_UP, corners[0], corners[1]);
        assertEquals(0, view.getCurrentShapeIndex());
        float scale = shape.matrix.mapRadius(1f);
        // beyond the bottom left corner now, inside it once the photo is twice as big
        float farX = corners[0] + (corners[6] - corners[0]) * 1.2f;
        float farY = corners[1] + (corners[7] - corners[1]) * 1.2f;
        assertNotEquals(COLORS[0], draw(view).getPixel(Math.round(farX), Math.round(farY)));

        touch(view, MotionEvent.ACTION_DOWN, corners[4], corners[5]);
        touch(view, MotionEvent.ACTION_MOVE, corners[4] + (corners[4] - corners[0]), corners[5] + (corners[5] - corners[1]));
        touch(view, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(2 * scale, shape.matrix.mapRadius(1f), 0.01f);
        assertEquals(COLORS[0], draw(view).getPixel(Math.round(farX), Math.round(farY)));

        shape.matrix.mapPoints(corners, new float[]{50, 40, 0, 0, 100, 80, 0, 80});
        touch(view, MotionEvent.ACTION_DOWN, corners[2], corners[3]);
        assertEquals(1, view.getBitmapListLength());
    }

    /** saveImage writes a picture of the asked size, and createBitmap previews at its size. */
    @Test
    public void saveImageWritesTheAskedSize() throws Exception {
        CollageView view = view(2, false);
        String path = view.saveImage(300, 200);
        assertTrue(new File(path).isFile());
        byte[] data = Files.readAllBytes(new File(path).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(300, saved.getWidth());
        assertEquals(200, saved.getHeight());
        Bitmap preview = view.createBitmap(60, 60);
        assertEquals(COLORS[0], preview.getPixel(10, 10));
    }

    /** The layout strip's adapter previews each page of the photos and recycles them when replaced. */
    @Test
    public void galleryAdapterPreviewsEachPage() {
        Bitmap[] bitmaps = photos(2);
        CollageGalleryAdapter adapter = new CollageGalleryAdapter(context, bitmaps);
        assertEquals(Layout2.imageResIds[1].length, adapter.getItemCount());
        assertEquals(2, adapter.getBitmapCount());
        Bitmap thumb = adapter.getEffectBitmap(3);
        boolean[] seen = new boolean[2];
        for (int y = 0; y < thumb.getHeight(); y++) {
            for (int x = 0; x < thumb.getWidth(); x++) {
                int pixel = thumb.getPixel(x, y);
                seen[0] |= pixel == COLORS[0];
                seen[1] |= pixel == COLORS[1];
            }
        }
        assertTrue(seen[0] && seen[1]);
        adapter.recycleBitmaps();
        assertTrue(bitmaps[0].isRecycled());

        CollageGalleryAdapter empty = new CollageGalleryAdapter(context, null);
        assertEquals(0, empty.getItemCount());
        assertEquals(0, empty.getBitmapCount());
    }
}
