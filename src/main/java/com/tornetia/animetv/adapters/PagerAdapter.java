/*
 * Hands a FragmentStatePagerAdapter its pages, building a fresh fragment each time one is
 * requested, and reports the page count given to the constructor.
 */
package com.tornetia.animetv.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tornetia.animetv.fragments.libraryFragment;
import com.tornetia.animetv.fragments.searchFragment;

/**
 * Pages of MainActivity's ViewPager: Home (libraryFragment) at 0, Search (searchFragment) at 1.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    private int count;

    public PagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position but 0 gives a searchFragment, so a count above 2 repeats the search page.
        return position == 0 ? new libraryFragment() : new searchFragment();
    }

    @Override
    public int getCount() {
        return count;
    }
}
