/*
 * Inflates the shuttle_today_fragment layout, then calls initDate and initListener, which both
 * have empty bodies, before returning the view.
 */
package com.syvonex.wisdomforparents.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ui.base.BaseFragment;

public class ShuttleTodayFragment extends BaseFragment implements View.OnClickListener {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.shuttle_today_fragment,null);

        initDate();
        initListener();

        return view;
    }

    private void initDate() {


    }

    private void initListener() {

    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so a click on any view id does nothing.
        switch (v.getId()){


        }
    }
}
