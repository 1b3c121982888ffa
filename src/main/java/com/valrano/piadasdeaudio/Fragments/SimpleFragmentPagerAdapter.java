/*
 * Supplies the two tabs of a view pager: position 0 gets a new RecentesFragment and any other
 * position a MaisCompartilhadosFragment, with tab titles taken from a fixed array by position.
 */
package com.valrano.piadasdeaudio.Fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * getCount returns this fixed 2, so the pager asks only for positions 0 and 1.
     */
    final int PAGE_COUNT = 2;
    private String tabTitles[] = new String[] { "Mais Recentes", "Mais Compartilhados" };
    private Context context;

    public SimpleFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new RecentesFragment();
        }

        return new MaisCompartilhadosFragment();
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexed directly, so a position of 2 or more throws.
        return tabTitles[position];
    }
}
