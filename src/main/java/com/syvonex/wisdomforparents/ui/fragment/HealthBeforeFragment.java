/*
 * Shows the static health_before_fragment layout, inflated from the fragment's context without a
 * parent. It wires no listeners and loads no data, and initPresenter does nothing.
 */
package com.syvonex.wisdomforparents.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ui.base.BaseFragment;

public class HealthBeforeFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.health_before_fragment, null);

        return view;
    }

    @Override
    protected void initPresenter() {

    }
}
