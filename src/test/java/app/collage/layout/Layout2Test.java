package app.collage.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;

import com.asterplay.photocollage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Layout2Test {
    private static final int W = 301, H = 199;

    @Test
    public void everyPhotoCountGivesOnePagePerIconWithOnePolygonPerPhoto() {
        for (int type = 1; type <= 10; type++) {
            Layout2 layout = Layout2.create(type, W, H, false);
            int pages = type <= 9 ? Layout2.imageResIds[type - 1].length : 10;
            assertEquals("pages of type " + type, pages, layout.cells.size());
            assertEquals(pages, layout.getCellCount());
            for (Page page : layout.cells) {
                assertEquals("polygons of type " + type, type, page.points.size());
            }
        }
        assertNull(Layout2.create(0, W, H, false));
        assertNull(Layout2.create(11, W, H, true));
    }

    @Test
    public void pagesTileTheFrame() {
        for (int type : new int[]{1, 4, 5, 6, 7, 8, 9, 10}) {
            List<Page> pages = Layout2.create(type, W, H, false).cells;
            for (int i = 0; i < pages.size(); i++) {
                assertTiles("type " + type + " page " + i, pages.get(i).points);
            }
        }
        List<Page> templates = new LayoutTemplates(1, W, H).pages;
        assertEquals(13, templates.size());
        for (int i = 0; i < templates.size(); i++) {
            assertTiles("template " + i, templates.get(i).points);
        }
        // page 10 of three photos: two halves, then an inset photo over them
        assertTiles("type 3 page 10", Layout2.create(3, W, H, false).cells.get(10).points.subList(0, 2));
    }

    @Test
    public void templatePageFollowsTypeAndOrientation() {
        Layout2 wide = Layout2.create(2, 300, 200, true);
        assertEquals(1.5f, Layout2.ratio, 1e-6f);
        assertEquals(1, wide.getCellCount());
        PointF[] first = (PointF[]) wide.cells.get(0).points.get(0);
        assertEquals(150, maxX(first), 1e-3);
        Layout2 tall = Layout2.create(2, 200, 300, true);
        assertEquals(150, maxY((PointF[]) tall.cells.get(0).points.get(0)), 1e-3);
        for (int type = 1; type <= 10; type++) {
            assertEquals(type, Layout2.create(type, 200, 300, true).cells.get(0).points.size());
            assertEquals(type, Layout2.create(type, 300, 300, true).cells.get(0).points.size());
        }
    }

    @Test
    public void masksLandOnTheSlotsThatNameThem() {
        for (int type = 1; type <= 10; type++) {
            for (Page page : Layout2.create(type, W, H, false).cells) {
                for (DrawablePiece piece : page.slots) {
                    assertTrue(piece.slot < page.points.size());
                }
                for (Overlay overlay : page.overlays) {
                    assertTrue(overlay.slot < page.points.size());
                }
            }
        }
        List<Page> one = Layout2.create(1, W, H, false).cells;
        assertTrue(one.get(0).slots.isEmpty());
        assertEquals(R.drawable.mask_heart, one.get(8).getSlotValue(0));
        assertEquals(R.drawable.mask_twitter, one.get(11).getSlotValue(0));
        Page hearts = Layout2.create(2, W, H, false).cells.get(2);
        assertEquals(R.drawable.mask_heart, hearts.getSlotValue(0));
        assertEquals(R.drawable.mask_heart, hearts.getSlotValue(1));
        assertEquals(1, hearts.getSelectedIndex());
        List<Page> three = Layout2.create(3, W, H, false).cells;
        assertEquals(R.drawable.mask_circle, three.get(1).getSlotValue(2));
        assertEquals(0, three.get(1).getSlotValue(0));
        assertEquals(2, three.get(1).getSelectedIndex());
        assertEquals(R.drawable.mask_hexagon, three.get(2).getSlotValue(1));
        assertEquals(-1, three.get(2).getSelectedIndex());
        Page overlaid = Layout2.create(10, W, H, false).cells.get(1);
        assertEquals(10, overlaid.overlays.size());
        assertFalse(overlaid.locked);
    }

    /** Every sample point lies in exactly one polygon, and the areas add up to the frame. */
    private static void assertTiles(String what, List<?> polygons) {
        double area = 0;
        for (Object p : polygons) {
            area += Math.abs(signedArea((PointF[]) p));
        }
        assertEquals(what + " area", (double) W * H, area, 1);
        for (int i = 0; i < 37; i++) {
            for (int j = 0; j < 37; j++) {
                float x = (i + 0.41f) * W / 37, y = (j + 0.67f) * H / 37;
                int hits = 0;
                for (Object p : polygons) {
                    if (contains((PointF[]) p, x, y)) hits++;
                }
                assertEquals(what + " at " + x + "," + y, 1, hits);
            }
        }
    }

    private static double signedArea(PointF[] p) {
        double a = 0;
        for (int i = 0, j = p.length - 1; i < p.length; j = i++) {
            a += (double) p[j].x * p[i].y - (double) p[i].x * p[j].y;
        }
        return a / 2;
    }

    private static boolean contains(PointF[] p, float x, float y) {
        boolean in = false;
        for (int i = 0, j = p.length - 1; i < p.length; j = i++) {
            if ((p[i].y > y) != (p[j].y > y)
                    && x < (p[j].x - p[i].x) * (y - p[i].y) / (p[j].y - p[i].y) + p[i].x) {
                in = !in;
            }
        }
        return in;
    }

    private static float maxX(PointF[] p) {
        float m = 0;
        for (PointF q : p) m = Math.max(m, q.x);
        return m;
    }

    private static float maxY(PointF[] p) {
        float m = 0;
        for (PointF q : p) m = Math.max(m, q.y);
        return m;
    }
}
