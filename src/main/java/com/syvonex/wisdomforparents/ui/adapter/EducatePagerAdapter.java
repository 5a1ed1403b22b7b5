/*
 * Serves a ViewPager the caller's EduBaseFm pages in list order, each tab titled by the page's
 * getName(). The list is kept by reference, so getCount reflects its current size.
 * FragmentPagerAdapter calls getItem only for a position it has not yet attached a fragment for.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syvonex.wisdomforparents.ui.fragment.EduBaseFm;

import java.util.List;

/**
 * One page per resource category, titled with the category's name.
 */
public class EducatePagerAdapter extends FragmentPagerAdapter {
    private List<EduBaseFm> mFms;

    public EducatePagerAdapter(FragmentManager fm, List<EduBaseFm> fms) {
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
