/*
 * Hosts a four-page view pager driven by a bottom navigation bar, where each tab has its own title
 * string. currentFragment tracks the page that the adapter reports as current. Tapping the already
 * selected tab calls refresh on that page. Switching tabs calls willBeHidden on the old page,
 * moves the pager without animation, then calls willBeDisplayed on the page that is now current.
 */
package com.lanvirix.checkin19.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentPagerAdapter;

import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.adapters.MainViewPagerAdapter;
import com.lanvirix.checkin19.fragment.BaseFragment;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;

public class MainActivity extends BaseActivity {

    private AHBottomNavigation bottomNavigation;
    private AHBottomNavigationViewPager viewPager;

    private MainViewPagerAdapter adapter;

    /**
     * Page last reported by adapter.getCurrentFragment(). It can be null until the adapter has a
     * current page, so the tab listener reads it again before use.
     */
    private BaseFragment currentFragment;

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomNavigation = findViewById(R.id.bottom_navigation);
        viewPager = findViewById(R.id.view_pager);
        setupBottomNav();
    }

    private void setupBottomNav() {

        // Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(getResources().getString(R.string.title_home), R.drawable.ic_home);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(getResources().getString(R.string.title_statistic), R.drawable.ic_statistic);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(getResources().getString(R.string.title_help), R.drawable.ic_help);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(getResources().getString(R.string.title_settings), R.drawable.ic_settings);

        // Add items
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);

        bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.bg_nav));

        bottomNavigation.setBehaviorTranslationEnabled(true);

        bottomNavigation.setAccentColor(getResources().getColor(R.color.item_nav_active));
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.item_nav));

        // Force the titles to be displayed
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);


        bottomNavigation.setColored(false);

        bottomNavigation.setCurrentItem(0);

        //init view Pager
        viewPager.setOffscreenPageLimit(3);
        // An offscreen limit of 3 with four pages keeps every page alive once it has been built.
        // BEHAVIOR_SET_USER_VISIBLE_HINT makes FragmentPagerAdapter signal visibility through
        // setUserVisibleHint rather than through lifecycle state limits.
        adapter = new MainViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        viewPager.setAdapter(adapter);
        // Read right after setAdapter. The value may still be null here, which the tab listener
        // handles by reading it again.
        currentFragment = adapter.getCurrentFragment();


        // Set listeners
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {

            // Retries the read when no page was known at setup.
            if (currentFragment == null) {
                currentFragment = adapter.getCurrentFragment();
            }

            // Reselecting the current tab only calls refresh on the current page; the pager does
            // not move.
            if (wasSelected) {
                currentFragment.refresh();

            } else {
                if (currentFragment != null) {
                    currentFragment.willBeHidden();
                }

                // Passing false switches the page at once, without the scroll animation.
                viewPager.setCurrentItem(position, false);

                // If no page was known even after the retry, the tab still switches but no page is
                // told it is displayed.
                if (currentFragment == null) {
                    return true;
                }

                // Read again after the pager move, so that currentFragment now refers to the page
                // at the tapped position.
                currentFragment = adapter.getCurrentFragment();
                currentFragment.willBeDisplayed();

            }
            // Returning true on every path lets the bar mark the tapped tab as selected.
            return true;
        });

        bottomNavigation.setOnNavigationPositionListener(position -> {

        });
    }
}
