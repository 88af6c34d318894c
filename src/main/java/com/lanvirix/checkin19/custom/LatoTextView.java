/*
 * TextView that, when inflated with attributes, reads android:textStyle and sets the matching Lato
 * font loaded through FontCache in place of the default.
 */
package com.lanvirix.checkin19.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvirix.checkin19.common.FontCache;

public class LatoTextView extends TextView {
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public LatoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    public LatoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        // Reads only the attribute written on this view's XML tag, so a textStyle coming from a
        // style or theme is not seen and NORMAL is used.
        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);

        Typeface customFont = selectTypeface(context, textStyle);
        setTypeface(customFont);
    }

    private Typeface selectTypeface(Context context, int textStyle) {
        String fontName = "fonts/Lato-Regular.ttf";

        // Typeface values are NORMAL 0, BOLD 1, ITALIC 2, BOLD_ITALIC 3; textStyle bold|italic
        // gives 3 and picks Lato-BoldItalic, and any other value keeps Regular.
        if (textStyle == Typeface.NORMAL) {
            fontName = "fonts/Lato-Regular.ttf";
        }
        else if (textStyle == Typeface.BOLD) {
            fontName = "fonts/Lato-Bold.ttf";
        }
        else if (textStyle == Typeface.BOLD_ITALIC) {
            fontName = "fonts/Lato-BoldItalic.ttf";
        }
        else if (textStyle == Typeface.ITALIC) {
            fontName = "fonts/Lato-Italic.ttf";
        }

        return FontCache.getTypeface(fontName, context);
    }
}
