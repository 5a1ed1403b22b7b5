/*
 * Tracks two flags across the fragment lifecycle and checks them in tryLoad, which both
 * onActivityCreated and setUserVisibleHint call. A visibility hint that arrives before the view
 * exists does nothing, and the load then happens in onActivityCreated. mLoaded is cleared in
 * onViewCreated, so a page whose view was destroyed and rebuilt loads again.
 */
package com.syvonex.wisdomforparents.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A page that loads its data only when it is seen: lazyLoad() runs once per created view, when
 * that view exists and the page is visible (the page shown first, or one a ViewPager selects).
 */
public abstract class LazyFragment extends Fragment {

    private boolean mViewReady;
    private boolean mLoaded;

    public LazyFragment() {
        super();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewReady = true;
        mLoaded = false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tryLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a visibility change between onDestroyView and the next onViewCreated from loading
        // into a missing view.
        mViewReady = false;
    }

    private void tryLoad() {
        if (mViewReady && !mLoaded && getUserVisibleHint() && getView() != null) {
            mLoaded = true;
            lazyLoad();
        }
    }

    /** Loads the page's data; also called again by subclasses on refresh. */
    protected abstract void lazyLoad();
}
