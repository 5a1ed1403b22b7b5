/*
 * Pages for a ViewPager drawn from the caller's TeachCornerFm list, each titled by its getName().
 * The list is held by reference and getCount reads its size on every call, so pages appended to it
 * appear once the pager is notified of the change.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syvonex.wisdomforparents.ui.fragment.TeachCornerFm;

import java.util.List;

/**
 * One page per subject, titled with the subject's name. The list is the caller's and may grow.
 */
public class TeachConerPagerAdapter extends FragmentPagerAdapter {
    private List<TeachCornerFm> mFms;

    public TeachConerPagerAdapter(FragmentManager fm, List<TeachCornerFm> fms) {
        super(fm);
        mFms = fms;
    }

    @Override
    public Fragment getItem(int position) {
        return mFms.get(position);
    }

    @Override
    public int getCount() {
        return mFms.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFms.get(position).getName();
    }
}
