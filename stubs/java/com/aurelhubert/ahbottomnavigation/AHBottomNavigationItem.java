/*
 * A small stand-in for AHBottomNavigationItem of the AHBottomNavigation library
 * (com.aurelhubert:ahbottomnavigation), written from the app's calls. The library is served only
 * in versions from before AndroidX, built on android.support types that can't take an androidx
 * adapter, so it can't be used here.
 */
package com.aurelhubert.ahbottomnavigation;

/** One entry of the bottom bar: a title and a drawable resource for its icon. */
public class AHBottomNavigationItem {

    private final String title;
    private final int drawableRes;

    public AHBottomNavigationItem(String title, int drawableRes) {
        this.title = title;
        this.drawableRes = drawableRes;
    }

    String title() {
        return title;
    }

    int drawableRes() {
        return drawableRes;
    }
}
