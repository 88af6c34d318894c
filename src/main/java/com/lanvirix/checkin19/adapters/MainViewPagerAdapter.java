/*
 * Supplies a fixed set of four pages to a view pager and tracks which of them is shown. The
 * constructor builds the page fragments once, in a fixed order with indexes 0 to 3, and getItem
 * hands them out by position. The pager calls setPrimaryItem when the shown page changes; the
 * adapter records that page so getCurrentFragment can return it.
 */
package com.lanvirix.checkin19.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanvirix.checkin19.fragment.BaseFragment;
import com.lanvirix.checkin19.fragment.HelpFragment;
import com.lanvirix.checkin19.fragment.HomeFragment;
import com.lanvirix.checkin19.fragment.SettingsFragment;
import com.lanvirix.checkin19.fragment.StatisticFragment;

import java.util.ArrayList;

public class MainViewPagerAdapter extends FragmentPagerAdapter {

    private BaseFragment currentFragment;
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    public MainViewPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);


        fragments.clear();
        fragments.add(HomeFragment.newInstance(0));
        fragments.add(StatisticFragment.newInstance(1));
        fragments.add(HelpFragment.newInstance(2));
        fragments.add(SettingsFragment.newInstance(3));

    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (getCurrentFragment() != object) {
            // The cast relies on every page being a BaseFragment, which holds for the four added
            // in the constructor.
            currentFragment = ((BaseFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Returns null until the pager has called setPrimaryItem at least once.
     */
    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

}
