/*
 * Gathers the effect panel's calls to its host and the static code that renders each effect into a
 * photo bitmap. getEffectCount sizes the panel's choices for each type, and applyEffect sends a
 * type and index to one renderer. Each renderer returns the bitmap untouched for index 0 or an
 * index past its table. Otherwise it paints over that same bitmap through a Canvas, so the bitmap
 * must be mutable. Filters, frames and lights count from 1, hence the index - 1 lookups.
 */
package com.evlalix.fotocollage.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import model.EffectParams;

/**
 * What the effect panel (EffectFragment) talks to, and the effect math. Types: 1 filter, 2 frame,
 * 4 light overlay, 8 texture, 16 blur (the value is a radius), 32 the mirror modes. For every type
 * index 0 leaves the photo as it is. The apply calls work in place on a mutable bitmap and return
 * it.
 */
public interface CollageProvider {

    /** The settings of the photo the panel works on. */
    EffectParams getCurrentParameter();

    int getCurrentFrameIndex();

    /** Sets one effect type's index (or the blur radius), renders and redraws. */
    void setEffectParameter(int type, int value);

    void resetEffects();

    /** Colour matrices of the filters 1..11 (4x5, row major). */
    float[][] FILTERS = {
            // 1 grey
            {.299f, .587f, .114f, 0, 0, .299f, .587f, .114f, 0, 0, .299f, .587f, .114f, 0, 0, 0, 0, 0, 1, 0},
            // 2 sepia
            {.393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0, 0, 0, 0, 0, 1, 0},
            // 3 negative
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0},
            // 4 warm
            {1.2f, 0, 0, 0, 10, 0, 1.05f, 0, 0, 0, 0, 0, .8f, 0, 0, 0, 0, 0, 1, 0},
            // 5 cool
            {.85f, 0, 0, 0, 0, 0, 1.05f, 0, 0, 0, 0, 0, 1.25f, 0, 10, 0, 0, 0, 1, 0},
            // 6 contrast
            {1.5f, 0, 0, 0, -64, 0, 1.5f, 0, 0, -64, 0, 0, 1.5f, 0, -64, 0, 0, 0, 1, 0},
            // 7 bright
            {1.1f, 0, 0, 0, 40, 0, 1.1f, 0, 0, 40, 0, 0, 1.1f, 0, 40, 0, 0, 0, 1, 0},
            // 8 dark
            {.7f, 0, 0, 0, 0, 0, .7f, 0, 0, 0, 0, 0, .7f, 0, 0, 0, 0, 0, 1, 0},
            // 9 vivid
            {1.6f, -.5f, -.1f, 0, 0, -.2f, 1.4f, -.2f, 0, 0, -.1f, -.5f, 1.6f, 0, 0, 0, 0, 0, 1, 0},
            // 10 vintage
            {.6f, .3f, .1f, 0, 30, .2f, .6f, .1f, 0, 20, .2f, .2f, .5f, 0, 10, 0, 0, 0, 1, 0},
            // 11 green
            {.8f, .2f, 0, 0, 0, .1f, 1f, .1f, 0, 20, 0, .2f, .7f, 0, 0, 0, 0, 0, 1, 0}};
    /** Frame colours of the frames 1..5. */
    int[] FRAMES = {Color.WHITE, Color.BLACK, 0xFF2196F3, 0xFFE91E63, 0xFFFFC107};
    /** Light colours of the overlays 1..4, each a glow from another corner. */
    int[] LIGHTS = {0xFFFF9800, 0xFFFF4081, 0xFF00E5FF, 0xFFFFEB3B};
    /**
     * Textures and mirror modes are plain counts with no table behind them; MAX_BLUR is the
     * largest radius the panel offers.
     */
    int TEXTURES = 4;
    int MAX_BLUR = 25;
    int MIRRORS = 20;

    /** How many choices a type offers, 0 included (blur: the largest radius + 1). */
    static int getEffectCount(int type) {
        // The extra one counts index 0, the unchanged photo: 11 filters give 12 choices and blur
        // gives radii 0 to 25. Mirror modes return MIRRORS itself, and an unknown type offers
        // nothing.
        switch (type) {
            case 1:
                return FILTERS.length + 1;
            case 2:
                return FRAMES.length + 1;
            case 4:
                return LIGHTS.length + 1;
            case 8:
                return TEXTURES + 1;
            case 16:
                return MAX_BLUR + 1;
            case 32:
                return MIRRORS;
            default:
                return 0;
        }
    }

    /** The effect of one type at index (blur: radius) on the bitmap; types 1..16. */
    static Bitmap applyEffect(Context context, int type, int index, Bitmap bitmap) {
        // Mirror modes (32) and unknown types fall to the default and get the bitmap back
        // unchanged.
        switch (type) {
            case 1:
                return applyFilter(index, bitmap);
            case 2:
                return applyFrame(index, bitmap);
            case 4:
                return applyOverlay(context, index, bitmap);
            case 8:
                return applyTexture(context, index, bitmap);
            case 16:
                return applyBlur(index, bitmap);
            default:
                return bitmap;
        }
    }

    static Bitmap applyFilter(int index, Bitmap bitmap) {
        if (index <= 0 || index > FILTERS.length) {
            return bitmap;
        }
        // The filter reads from a copy, so the source pixels stay fixed while the original is
        // overwritten; the copy is recycled once it has been drawn.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(FILTERS[index - 1])));
        // SRC replaces each pixel with the filtered one instead of blending it over the old pixel,
        // which matters wherever alpha is below full.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        new Canvas(bitmap).drawBitmap(copy, 0, 0, paint);
        copy.recycle();
        return bitmap;
    }

    /** A border 1/25 of the shorter side wide; even frames get a thin white inner line. */
    static Bitmap applyFrame(int index, Bitmap bitmap) {
        if (index <= 0 || index > FRAMES.length) {
            return bitmap;
        }
        // The stroke is centred on its rectangle, so an inset of half the width keeps it wholly
        // inside the bitmap. For 1000 x 800 the width is 32 and the rect runs from 16 to 984
        // across; the floor of 1 keeps tiny bitmaps framed.
        float width = Math.max(1f, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 25f);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(FRAMES[index - 1]);
        paint.setStrokeWidth(width);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(width / 2, width / 2, bitmap.getWidth() - width / 2, bitmap.getHeight() - width / 2, paint);
        // Frames 2 and 4 get the inner line, a quarter as wide and 1.5 widths in: 48 px in and 8
        // px thick in the 1000 x 800 example.
        if (index % 2 == 0) {
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(width / 4);
            canvas.drawRect(width * 1.5f, width * 1.5f, bitmap.getWidth() - width * 1.5f, bitmap.getHeight() - width * 1.5f, paint);
        }
        return bitmap;
    }

    /** A coloured glow screened over the photo. */
    static Bitmap applyOverlay(Context context, int index, Bitmap bitmap) {
        if (index <= 0 || index > LIGHTS.length) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Index 1 glows from the top-left, 2 from the top-right, 3 from the bottom-left and 4 from
        // the bottom-right: the remainder picks the side and the division by 2 picks top or
        // bottom.
        float x = (index - 1) % 2 == 0 ? 0 : w;
        float y = (index - 1) / 2 == 0 ? 0 : h;
        Paint paint = new Paint();
        // The gradient runs from the light colour at the corner to black at the longer side's
        // distance, clamped beyond that; screening with black changes nothing, so the glow fades
        // out across the photo.
        paint.setShader(new RadialGradient(x, y, Math.max(w, h), LIGHTS[index - 1], Color.BLACK, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        new Canvas(bitmap).drawRect(0, 0, w, h, paint);
        return bitmap;
    }

    /** A small grey pattern (paper, lines, grid, dots) tiled and multiplied over the photo. */
    static Bitmap applyTexture(Context context, int index, Bitmap bitmap) {
        if (index <= 0 || index > TEXTURES) {
            return bitmap;
        }
        // One 8 x 8 tile: index 2 gives diagonal lines every 4 pixels, 3 a line along the tile's
        // first row and column (a grid once tiled), 4 a round dot around (4, 4); index 1 scatters
        // pixels by a modular formula, so that (0, 0) is dark.
        int size = 8;
        int[] tile = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean dark;
                if (index == 1) {
                    dark = ((x * 7 + y * 13) * 31 % 11) < 4;
                } else if (index == 2) {
                    dark = (x + y) % 4 == 0;
                } else if (index == 3) {
                    dark = x == 0 || y == 0;
                } else {
                    dark = (x - 4) * (x - 4) + (y - 4) * (y - 4) < 5;
                }
                tile[y * size + x] = dark ? 0xFF999999 : Color.WHITE;
            }
        }
        Bitmap pattern = Bitmap.createBitmap(tile, size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        // Multiplying by white keeps a pixel, so only the dark tile pixels darken the photo.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        new Canvas(bitmap).drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        pattern.recycle();
        return bitmap;
    }

    /** A box blur of the radius, run twice across and twice down. */
    static Bitmap applyBlur(int radius, Bitmap bitmap) {
        if (radius <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The whole bitmap is read into pixels once and written back once; line holds the results
        // for one row or column, sized for the longer of the two.
        int[] pixels = new int[w * h];
        int[] line = new int[Math.max(w, h)];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Even passes blur rows (step 1) and odd passes blur columns (step w); two box passes each
        // way give a tent-shaped falloff instead of a hard-edged box.
        for (int pass = 0; pass < 4; pass++) {
            boolean across = pass % 2 == 0;
            int lines = across ? h : w;
            int length = across ? w : h;
            int step = across ? 1 : w;
            for (int l = 0; l < lines; l++) {
                int start = across ? l * w : l;
                int a = 0, r = 0, g = 0, b = 0;
                // running sums over [i - radius, i + radius], edges clamped
                for (int i = -radius; i <= radius; i++) {
                    // Seeds the window for output 0: with radius 1 it sums pixel 0 twice (index -1
                    // is clamped to 0) plus pixel 1. Alpha uses >>> so the sign bit does not
                    // spread into it.
                    int p = pixels[start + Math.min(length - 1, Math.max(0, i)) * step];
                    a += p >>> 24; r += (p >> 16) & 255; g += (p >> 8) & 255; b += p & 255;
                }
                // Each output is the window sum divided by n, truncated; then the pixel at i -
                // radius leaves the window and the one at i + radius + 1 enters, both clamped to
                // the line's ends.
                int n = radius * 2 + 1;
                for (int i = 0; i < length; i++) {
                    // Results go into line, not pixels, because the window still has to read the
                    // unblurred pixels behind i.
                    line[i] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
                    int out = pixels[start + Math.max(0, i - radius) * step];
                    int in = pixels[start + Math.min(length - 1, i + radius + 1) * step];
                    a += (in >>> 24) - (out >>> 24);
                    r += ((in >> 16) & 255) - ((out >> 16) & 255);
                    g += ((in >> 8) & 255) - ((out >> 8) & 255);
                    b += (in & 255) - (out & 255);
                }
                // Only once the whole line is done are its results copied back, ready for the next
                // pass.
                for (int i = 0; i < length; i++) {
                    pixels[start + i * step] = line[i];
                }
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
