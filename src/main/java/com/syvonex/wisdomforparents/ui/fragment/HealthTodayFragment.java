/*
 * Shows the health_today_fragment layout with two buttons that both open HealthDetailActivity and
 * differ only in the dateState extra they send. The fragment acts as its own click listener, which
 * is attached after the two buttons are looked up. initDate and initPresenter are empty.
 */
package com.syvonex.wisdomforparents.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ui.activity.HealthDetailActivity;
import com.syvonex.wisdomforparents.ui.base.BaseFragment;

public class HealthTodayFragment extends BaseFragment implements View.OnClickListener {

    private Button mBtn_sunDetail;
    private Button mBtn_nightDetail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.health_today_fragment, null);
        //实例化
        mBtn_sunDetail = (Button) view.findViewById(R.id.btn_sunDetail);
        mBtn_nightDetail = (Button) view.findViewById(R.id.btn_nightDetail);

        // Must run after the findViewById calls, because initListener sets listeners on the two
        // button fields and would hit null otherwise.
        initDate();
        initListener();
        return view;
    }

    private void initDate() {

    }

    @Override
    protected void initPresenter() {

    }

    private void initListener() {
        mBtn_sunDetail.setOnClickListener(this);
        mBtn_nightDetail.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sunDetail:
                Intent intent = new Intent(getContext(), HealthDetailActivity.class);
                // dateState 0 marks a btn_sunDetail press and 1 a btn_nightDetail press; these are
                // the only two values this fragment sends.
                intent.putExtra("dateState",0);
                startActivity(intent);
                break;

            case R.id.btn_nightDetail:
                Intent intent1 = new Intent(getContext(), HealthDetailActivity.class);
                intent1.putExtra("dateState",1);
                startActivity(intent1);
                break;
        }
    }
}
