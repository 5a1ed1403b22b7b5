/*
 * Two fixed pages for a ViewPager: position 0 builds a SynTeachFm and any other position a
 * SelfTeachFm, with titles from TITLES. getItem makes a new fragment on each call, and
 * FragmentPagerAdapter calls it only when it has no fragment attached for that position.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syvonex.wisdomforparents.ui.fragment.SelfTeachFm;
import com.syvonex.wisdomforparents.ui.fragment.SynTeachFm;

/**
 * The two teaching corner pages: 同步教学 (0) and 自主教学 (1).
 */
public class TeachCornerPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"同步教学", "自主教学"};

    public TeachCornerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new SynTeachFm() : new SelfTeachFm();
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
