/*
 * Serves a fixed list of prebuilt views as ViewPager pages, returning each view itself as the page
 * key, so isViewFromObject is an identity check.
 */
package com.syvonex.wisdomforparents.face;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** Pages the given views (the face panel's grids and its blank end pages). */
public class ViewPagerAdapter extends PagerAdapter {

    private final ArrayList<View> mPageViews;

    public ViewPagerAdapter(ArrayList<View> pageViews) {
        mPageViews = pageViews;
    }

    @Override
    public int getCount() {
        return mPageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mPageViews.get(position);
        // A view is added only when it has no parent, since addView throws for a child already
        // attached; the pager can then ask for a page again before its earlier copy was removed.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view but keeps it in the list, so it can be added again when the page comes
        // back.
        container.removeView((View) object);
    }
}
