/*
 * Decodes photo files down to a size cap with as little memory as possible, turning them by a
 * given orientation or their EXIF one. getRequestSize picks the cap from the screen and the photo
 * count, decodeFile does the work, and load adds the EXIF lookup. patternValues lines up with
 * imageValues: entry k + 2 shows the first pattern of group k.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import com.asterplay.photocollage.R;

import java.io.IOException;

/**
 * The one photo decoder of the app, and the colour and pattern arrays of the backgrounds and the
 * text colours.
 */
public class BitmapUtils {

    /** Colour backgrounds. */
    public static final int[] colorValues = {
            Color.WHITE, Color.BLACK, 0xFF9E9E9E, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF9C27B0, 0xFFE91E63, 0xFF795548};

    /** Pattern backgrounds, one row a group. */
    public static final int[][] imageValues = {
            {R.mipmap.pattern_1_1, R.mipmap.pattern_1_2, R.mipmap.pattern_1_3, R.mipmap.pattern_1_4},
            {R.mipmap.pattern_2_1, R.mipmap.pattern_2_2, R.mipmap.pattern_2_3, R.mipmap.pattern_2_4}};

    /** The background tab: none, the colours, then one icon for each pattern group. */
    public static final int[] patternValues = {
            R.mipmap.ic_background_none, R.mipmap.ic_background_color, R.mipmap.pattern_1_1, R.mipmap.pattern_2_1};

    /** Text colours. */
    public static final int[] colors = {
            Color.WHITE, Color.BLACK, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50,
            0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFFE91E63, 0xFF9E9E9E};

    /**
     * Only static members; no instances.
     */
    private BitmapUtils() {
    }

    /**
     * The largest side, in pixels, to decode each of count photos at: the screen's longer side,
     * less as more photos share it, never over max.
     */
    public static int getRequestSize(Context context, int count, float max) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screen = Math.max(metrics.widthPixels, metrics.heightPixels);
        // Example: a 1920 px screen and 4 photos give 3840 / 2 = 1920; count 0 is treated as 1.
        float size = screen * 2f / (float) Math.sqrt(Math.max(1, count));
        return (int) Math.min(max, size);
    }

    /**
     * Decodes the file with its longer side at most maxSize, turned by orientation degrees.
     * A scrapbook photo lies free on the page at a smaller size, so it is decoded at half the cap.
     * Returns null when the file can't be decoded.
     */
    public static Bitmap decodeFile(String path, int orientation, int maxSize, boolean scrapbook) {
        if (path == null) {
            return null;
        }
        if (scrapbook) {
            // Halving, but never below 1, so a cap of 1 stays 1.
            maxSize = Math.max(1, maxSize / 2);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the size; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Example: 4000x3000 with cap 1000 doubles to 2, then to 4 since 1000 >= 1000, and stops
        // at 8, giving about 1000x750.
        while (longer / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Exact downscale for what sampling left above the cap; never upscales.
        float scale = Math.min(1f, maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Already small enough and upright, so no second bitmap is made.
        if (scale >= 1f && orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(orientation);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled only when createBitmap returned a new one, so the returned bitmap
        // is never recycled.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /** Decodes the file at the size cap, turned as its EXIF orientation says. */
    public static Bitmap load(String path, int maxSize) {
        return decodeFile(path, getOrientation(path), maxSize, false);
    }

    /** The EXIF orientation of a JPEG in degrees, 0 when it has none. */
    public static int getOrientation(String path) {
        try {
            // Mirrored and other EXIF values fall through to 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            // Unreadable files and files without EXIF are treated as upright.
            return 0;
        }
    }
}
