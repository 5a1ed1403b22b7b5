/*
 * Shows the shuttle_before_fragment layout as it is, with no data loading, no listeners and an
 * empty initPresenter hook.
 */
package com.syvonex.wisdomforparents.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ui.base.BaseFragment;

public class ShuttleBeforeFragment extends BaseFragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout's top-level layout_ attributes are not applied when it is
        // inflated.
        View view = View.inflate(getContext(), R.layout.shuttle_before_fragment,null);

        return view;
    }

    @Override
    protected void initPresenter() {

    }

}
