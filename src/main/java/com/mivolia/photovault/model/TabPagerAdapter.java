package com.mivolia.photovault.model;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i_2;
import androidx.fragment.app.m;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends m {

    /**
     * addFragment keeps the two lists in step, so index i in fragments and in titles belongs to
     * the same page.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();

    public TabPagerAdapter(i_2 fm) {
        super(fm);
    }

    public void addFragment(Fragment fr, String title) {
        fragments.add(fr);
        titles.add(title);
    }

    @Override
    public Fragment c(int position) {
        return fragments.get(position);
    }

    @Override
    public int a() {
        // The count comes from titles, so a position outside the added pages throws
        // IndexOutOfBoundsException.
        return titles.size();
    }

    @Override
    public CharSequence a(int position) {
        return titles.get(position);
    }

}
