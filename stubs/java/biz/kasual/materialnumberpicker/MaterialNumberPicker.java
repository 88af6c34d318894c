/*
 * A small stand-in for MaterialNumberPicker of the MaterialNumberPicker library
 * (biz.kasual:materialnumberpicker), written from the app's calls (SettingsFragment). The library is
 * not served here. It is a NumberPicker with a Builder that applies the settings to it.
 */
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.NumberPicker;

/** A NumberPicker made by its {@link Builder}. */
public class MaterialNumberPicker extends NumberPicker {

    private MaterialNumberPicker(Context context) {
        super(context);
    }

    /**
     * Collects the picker's settings and applies them in {@link #build()}. Text colour and size
     * apply on API 29 and later (where NumberPicker has them); a transparent separator hides the
     * selection dividers there, other separator colours leave them as the theme draws them.
     */
    public static class Builder {
        private final Context context;
        private int minValue = 0;
        private int maxValue = 0;
        private int defaultValue = 0;
        private Integer backgroundColor;
        private Integer separatorColor;
        private Integer textColor;
        private Float textSizeSp;
        private boolean focusability = true;
        private boolean wrapSelectorWheel = true;
        private NumberPicker.Formatter formatter;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder minValue(int minValue) {
            this.minValue = minValue;
            return this;
        }

        public Builder maxValue(int maxValue) {
            this.maxValue = maxValue;
            return this;
        }

        public Builder defaultValue(int defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder separatorColor(int color) {
            this.separatorColor = color;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        /** The text size in sp. */
        public Builder textSize(float sizeSp) {
            this.textSizeSp = sizeSp;
            return this;
        }

        /** Whether the value can be typed in (its text field can take focus). */
        public Builder enableFocusability(boolean enable) {
            this.focusability = enable;
            return this;
        }

        public Builder wrapSelectorWheel(boolean wrap) {
            this.wrapSelectorWheel = wrap;
            return this;
        }

        public Builder formatter(NumberPicker.Formatter formatter) {
            this.formatter = formatter;
            return this;
        }

        public MaterialNumberPicker build() {
            MaterialNumberPicker picker = new MaterialNumberPicker(context);
            picker.setMinValue(minValue);
            picker.setMaxValue(maxValue);
            picker.setValue(defaultValue);
            picker.setFormatter(formatter);
            // Set after the range: wrapping only applies once the range is known.
            picker.setWrapSelectorWheel(wrapSelectorWheel);
            picker.setDescendantFocusability(focusability
                    ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (backgroundColor != null) {
                picker.setBackgroundColor(backgroundColor);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (textColor != null) {
                    picker.setTextColor(textColor);
                }
                if (textSizeSp != null) {
                    picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                            textSizeSp, context.getResources().getDisplayMetrics()));
                }
                if (separatorColor != null && Color.alpha(separatorColor) == 0) {
                    picker.setSelectionDividerHeight(0);
                }
            }
            return picker;
        }
    }
}
