/*
 * Feeds pager pages from two parallel lists filled by addFragment. Position i maps to fragments[i]
 * for the page and titles[i] for its tab label.
 */
package com.mivolia.photovault.model;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends to both lists together, which keeps them the same length. Adding after the adapter
     * is attached needs notifyDataSetChanged, which this method does not call.
     */
    public void addFragment(Fragment fr, String title) {
        fragments.add(fr);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The titles list size equals the fragments list size because addFragment grows both.
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
