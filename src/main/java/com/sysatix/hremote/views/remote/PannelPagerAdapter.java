/*
 * Feeds a fixed list of fragments to a pager, showing only as many pages as the caller last set.
 * The count is kept apart from the list, so pages can exist before they are shown.
 */
package com.sysatix.hremote.views.remote;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a list of fragments; the page count is set by the caller.
 */
public class PannelPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    /**
     * Starts at 0, so the pager shows no pages until setPageCount is called. It must not exceed
     * fragments.size(), or getItem throws IndexOutOfBoundsException.
     */
    private int count = 0;

    public PannelPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public void setPageCount(int count) {
        this.count = count;
    }

    /**
     * setPageCount alone does not refresh the pager; call this after it.
     */
    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return count;
    }
}
