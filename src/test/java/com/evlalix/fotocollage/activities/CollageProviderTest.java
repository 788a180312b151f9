package com.evlalix.fotocollage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageProviderTest {

    /** A photo stand-in: red grows to the right, green downwards, a blue square in the middle. */
    static Bitmap photo(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean square = Math.abs(x - w / 2) < w / 6 && Math.abs(y - h / 2) < h / 6;
                bitmap.setPixel(x, y, 0xFF000000 | (x * 255 / w) << 16 | (y * 255 / h) << 8 | (square ? 220 : 40));
            }
        }
        return bitmap;
    }

    private static Bitmap apply(int type, int index) {
        Bitmap source = photo(60, 40);
        Bitmap result = CollageProvider.applyEffect(RuntimeEnvironment.getApplication(), type, index, source.copy(Bitmap.Config.ARGB_8888, true));
        assertEquals(60, result.getWidth());
        return result;
    }

    @Test
    public void everyEffectTypeChangesThePixelsAndIndexZeroDoesNot() {
        Bitmap source = photo(60, 40);
        for (int type : new int[]{1, 2, 4, 8, 16}) {
            assertTrue("type " + type + " index 0", apply(type, 0).sameAs(source));
            for (int index = 1; index < Math.min(CollageProvider.getEffectCount(type), 4); index++) {
                assertFalse("type " + type + " index " + index, apply(type, index).sameAs(source));
            }
        }
    }

    @Test
    public void eachFilterIsItsOwnColourTransform() {
        Set<Integer> looks = new HashSet<>();
        int count = CollageProvider.getEffectCount(1);
        for (int index = 0; index < count; index++) {
            Bitmap result = apply(1, index);
            looks.add(result.getPixel(5, 5) * 31 + result.getPixel(30, 20));
        }
        assertEquals(count, looks.size());
    }

    @Test
    public void frameBordersThePhotoAndBlurGrowsWithTheRadius() {
        Bitmap source = photo(60, 40);
        Bitmap framed = apply(2, 1);
        assertEquals(0xFFFFFFFF, framed.getPixel(0, 0));
        assertEquals(source.getPixel(30, 20), framed.getPixel(30, 20));

        // across the blue square's edge the step softens more with a larger radius
        int edge = 20;
        int sharp = Math.abs((source.getPixel(edge + 2, 20) & 255) - (source.getPixel(edge - 2, 20) & 255));
        int soft = Math.abs((apply(16, 2).getPixel(edge + 2, 20) & 255) - (apply(16, 2).getPixel(edge - 2, 20) & 255));
        int softer = Math.abs((apply(16, 8).getPixel(edge + 2, 20) & 255) - (apply(16, 8).getPixel(edge - 2, 20) & 255));
        assertTrue(sharp + " > " + soft + " > " + softer, sharp > soft && soft > softer);
    }

    @Test
    public void countsOfTheTypes() {
        assertEquals(20, CollageProvider.getEffectCount(32));
        assertEquals(0, CollageProvider.getEffectCount(3));
    }
}
