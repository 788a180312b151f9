/*
 * Loads each font from assets/fonts once per name and keeps the result, null included, in a static
 * map guarded by the synchronized method.
 */
package utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the text fonts shipped under assets/fonts/, once each.
 */
public class FontUtil {
    private static final Map<String, Typeface> cache = new HashMap<>();

    private FontUtil() {
    }

    /** The font assets/fonts/name, or null when there is no such font. */
    public static synchronized Typeface loadTypeface(Context context, String name) {
        // containsKey is used rather than a null check on get, so a missing font stays cached as
        // null and is not looked up again.
        if (cache.containsKey(name)) {
            return cache.get(name);
        }
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
        } catch (RuntimeException e) {
            typeface = null;
        }
        cache.put(name, typeface);
        return typeface;
    }
}
