/*
 * Static helpers shared by the screens. log writes through android.util.Log with a small numeric
 * level, and the size helpers turn display metrics into dp or px. beforeOpenEditor logs memory
 * figures, handleMainEntry opens FotoMaskActivity unless the "rated" preference is set, and the
 * drawDebug pair outlines rectangles only while DEBUG_DRAW is true. Apart from that static flag
 * and the shared preference no state is kept, so the methods can be called in any order.
 */
package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.evlalix.fotocollage.activities.FotoMaskActivity;

/**
 * Logging, screen metrics and the small shared hooks of the app's screens.
 */
public class LogUtil {
    /** Debug drawing of frames and bounds; off in the shipped app. */
    public static boolean DEBUG_DRAW = false;

    /**
     * Private, so the class serves only through its static methods.
     */
    private LogUtil() {
    }

    /** Level 0 debug, 1 info, 2 warning, anything higher an error. */
    public static void log(int level, String tag, String message) {
        // Maps any int: zero and below are debug, so -5 logs as debug and 7 as error.
        int priority = level <= 0 ? Log.DEBUG : level == 1 ? Log.INFO : level == 2 ? Log.WARN : Log.ERROR;
        // String.valueOf turns a null message into the text "null" before it is printed.
        Log.println(priority, tag, String.valueOf(message));
    }

    public static void v(int level, String tag, String message) {
        log(level, tag, message);
    }

    /** The screen's width in dp. */
    public static int getScreenWidth(Context context) {
        return getScreenWidthDp(context);
    }

    /** The screen's height in dp. */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels over density, rounded: 1920 px at density 3 gives 640 dp.
        return Math.round(metrics.heightPixels / metrics.density);
    }

    public static int getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.widthPixels / metrics.density);
    }

    /** The largest side, in pixels, to decode a photo at when count photos share the screen. */
    public static int getMaxSize(Context context, int count, float max) {
        return BitmapUtils.getRequestSize(context, count, max);
    }

    public static float dpToPx(Context context, float dp) {
        // At density 3, 16 dp gives 48 px; this is the inverse of getSizeFactor.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Pixels to dp. */
    public static float getSizeFactor(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** Scales a size laid out for a 360 dp wide screen to this screen's width. */
    public static int scaleSize(Context context, int size) {
        // Dividing by 360f keeps the fraction until the rounding: 48 on a 411 dp wide screen gives
        // 48 * 411 / 360 = 54.8, so 55. The max keeps a zero or tiny result at 1.
        return Math.max(1, Math.round(size * getScreenWidthDp(context) / 360f));
    }

    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /** Logs the memory left before an editor loads its photos. */
    public static void beforeOpenEditor(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        Runtime runtime = Runtime.getRuntime();
        // Heap free is what the heap may still grow by plus what is free in it now: max - total +
        // free. availMem and lowMemory are system-wide figures.
        log(0, "LogUtil", "memory avail " + info.availMem + " low " + info.lowMemory
                + " heap free " + (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()));
    }

    /**
     * Asks the user to rate the app (the rate page of FotoMaskActivity), unless the app is rated
     * already; force asks all the same.
     */
    public static void handleMainEntry(Activity activity, boolean force) {
        SharedPreferences prefs = activity.getSharedPreferences("global_config", Activity.MODE_PRIVATE);
        // The flag defaults to false, so a fresh install is asked; force skips the check.
        if (!force && prefs.getBoolean("rated", false)) {
            return;
        }
        Intent intent = new Intent(activity, FotoMaskActivity.class);
        intent.putExtra("mask_type", 3);
        activity.startActivity(intent);
    }

    /** Outlines the canvas's clip when debug drawing is on. */
    public static void drawDebug(Context context, Canvas canvas, int color) {
        if (DEBUG_DRAW) {
            // The clip bounds are taken whole, so this outlines the area the canvas may draw in;
            // drawDebugRect checks DEBUG_DRAW again.
            drawDebugRect(canvas, new RectF(canvas.getClipBounds()), null, color);
        }
    }

    public static void drawDebugRect(Canvas canvas, RectF rect, String label, int color) {
        // Checked here too, so direct calls also draw nothing while debug drawing is off; a null
        // rect draws nothing either.
        if (!DEBUG_DRAW || rect == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
        if (label != null) {
            paint.setStyle(Paint.Style.FILL);
            // drawText places its baseline at rect.top, so the label sits just above the top edge.
            canvas.drawText(label, rect.left, rect.top, paint);
        }
    }
}
