/*
 * Loads each typeface from app assets once and keeps it in a static map keyed by asset path, so
 * later calls reuse the same Typeface.
 */
package com.lanvirix.checkin19.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

    public static Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = fontCache.get(fontName);

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                // A failed load returns null and caches nothing, so the next call retries.
                return null;
            }
            fontCache.put(fontName, typeface);
        }
        return typeface;
    }
}
