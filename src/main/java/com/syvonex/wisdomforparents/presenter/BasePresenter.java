package com.syvonex.wisdomforparents.presenter;

import android.content.Context;

import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.view.BaseView;

public class BasePresenter<JV extends BaseView> {

    public VolleyManager mVolleyManager;
    protected Context mContext;
    protected JV mView;

    /**
     * Keeps context and view exactly as given, with no null check. The public mVolleyManager field
     * can be reassigned from outside.
     */
    public BasePresenter(Context context, JV view) {
        mContext = context;
        mVolleyManager = VolleyManager.getInstance();
        mView = view;
    }
}
