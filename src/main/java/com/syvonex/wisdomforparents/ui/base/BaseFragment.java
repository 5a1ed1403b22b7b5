/*
 * Subclasses get initPresenter() each time the fragment is reported visible, before the superclass
 * records the hint, so it can run repeatedly.
 */
package com.syvonex.wisdomforparents.ui.base;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            initPresenter();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected abstract void initPresenter();
}
