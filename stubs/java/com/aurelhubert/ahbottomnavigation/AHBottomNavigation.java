/*
 * A small stand-in for AHBottomNavigation of the AHBottomNavigation library
 * (com.aurelhubert:ahbottomnavigation), written from the app's calls. The library is served only
 * in versions from before AndroidX, built on android.support types that can't take an androidx
 * adapter, so it can't be used here.
 */
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom bar with one tappable entry (icon over title) per added item, side by side with equal
 * widths. The current entry is drawn in the accent colour, the others in the inactive colour. A
 * tap asks the tab-selected listener (position, whether it was already current); when the
 * listener returns true, or there is none, the tapped entry becomes current.
 *
 * <p>The bar is not moved on scroll here, so the navigation-position listener is kept but never
 * called. Items carry no colours of their own, so colored mode draws the default background as
 * uncoloured mode does.
 */
public class AHBottomNavigation extends FrameLayout {

    private static final String TAG = "AHBottomNavigation";

    /** When titles are shown. */
    public enum TitleState {
        ALWAYS_SHOW
    }

    /** Told of a tap on an entry; returns whether the tapped entry becomes the current one. */
    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    /** Told of the bar's new vertical position when it moves. */
    public interface OnNavigationPositionListener {
        void onPositionChange(int y);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<View> itemViews = new ArrayList<>();
    private final LinearLayout bar;

    private int currentItem = 0;
    private int defaultBackgroundColor = 0xFFFFFFFF;
    private int accentColor = 0xFF000000;
    private int inactiveColor = 0xFF808080;
    private boolean forceTint = true;
    private boolean colored = false;
    private boolean behaviorTranslationEnabled = true;
    private TitleState titleState = TitleState.ALWAYS_SHOW;

    private OnTabSelectedListener tabSelectedListener;
    private OnNavigationPositionListener navigationPositionListener;

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(defaultBackgroundColor);
    }

    public void addItem(AHBottomNavigationItem item) {
        final int position = items.size();
        items.add(item);

        LinearLayout entry = new LinearLayout(getContext());
        entry.setOrientation(LinearLayout.VERTICAL);
        entry.setGravity(Gravity.CENTER);
        int pad = dp(6);
        entry.setPadding(pad, pad, pad, pad);
        entry.setClickable(true);
        entry.setFocusable(true);
        entry.setContentDescription(item.title());
        entry.setOnClickListener(v -> onEntryTapped(position));

        ImageView icon = new ImageView(getContext());
        Drawable drawable = AppCompatResources.getDrawable(getContext(), item.drawableRes());
        icon.setImageDrawable(drawable == null ? null : drawable.mutate());
        entry.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));

        TextView title = new TextView(getContext());
        title.setText(item.title());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER);
        entry.addView(title, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        bar.addView(entry, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        itemViews.add(entry);
        refresh();
    }

    public void setDefaultBackgroundColor(int color) {
        defaultBackgroundColor = color;
        refresh();
    }

    /** Kept for the caller; the bar does not hide on scroll here. */
    public void setBehaviorTranslationEnabled(boolean enabled) {
        behaviorTranslationEnabled = enabled;
    }

    public void setAccentColor(int color) {
        accentColor = color;
        refresh();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        refresh();
    }

    /** Whether icons are tinted with the accent / inactive colour (otherwise drawn as they are). */
    public void setForceTint(boolean forceTint) {
        this.forceTint = forceTint;
        refresh();
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        refresh();
    }

    public void setColored(boolean colored) {
        this.colored = colored;
        refresh();
    }

    /** Makes the entry at {@code position} current without calling the tab-selected listener. */
    public void setCurrentItem(int position) {
        if (position < 0 || (!items.isEmpty() && position >= items.size())) {
            Log.w(TAG, "The position " + position + " is out of bounds of the items (" + items.size() + ")");
            return;
        }
        currentItem = position;
        refresh();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    public void setOnNavigationPositionListener(OnNavigationPositionListener listener) {
        navigationPositionListener = listener;
    }

    private void onEntryTapped(int position) {
        boolean wasSelected = position == currentItem;
        boolean select = tabSelectedListener == null
                || tabSelectedListener.onTabSelected(position, wasSelected);
        if (select) {
            currentItem = position;
            refresh();
        }
    }

    private void refresh() {
        // Items carry no colours of their own, so colored and uncoloured mode both use the
        // default background.
        setBackgroundColor(defaultBackgroundColor);
        for (int i = 0; i < itemViews.size(); i++) {
            LinearLayout entry = (LinearLayout) itemViews.get(i);
            ImageView icon = (ImageView) entry.getChildAt(0);
            TextView title = (TextView) entry.getChildAt(1);
            boolean selected = i == currentItem;
            int color = selected ? accentColor : inactiveColor;
            if (forceTint) {
                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                icon.clearColorFilter();
            }
            title.setTextColor(color);
            title.setVisibility(titleState == TitleState.ALWAYS_SHOW ? View.VISIBLE : View.GONE);
            entry.setSelected(selected);
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
