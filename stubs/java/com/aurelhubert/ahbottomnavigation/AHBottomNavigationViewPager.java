/*
 * A small stand-in for AHBottomNavigationViewPager of the AHBottomNavigation library
 * (com.aurelhubert:ahbottomnavigation), written from the app's calls. The library is served only
 * in versions from before AndroidX, built on android.support types that can't take an androidx
 * adapter, so it can't be used here.
 */
package com.aurelhubert.ahbottomnavigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages change only through the bottom bar: swiping is turned off, so touch
 * events pass through to the pages.
 */
public class AHBottomNavigationViewPager extends ViewPager {

    public AHBottomNavigationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
