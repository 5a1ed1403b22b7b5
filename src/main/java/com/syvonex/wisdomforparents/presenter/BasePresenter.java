/*
 * Base for presenters, holding a context, its view and a VolleyManager obtained from getInstance.
 */
package com.syvonex.wisdomforparents.presenter;

import android.content.Context;

import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.view.BaseView;

public class BasePresenter<V extends BaseView> {

    public VolleyManager mVolleyManager;
    protected Context mContext;
    protected V mView;

    /**
     * Stores both arguments as given without null checks; subclasses reach them through the
     * protected fields.
     */
    public BasePresenter(Context context, V view) {
        mContext = context;
        mVolleyManager = VolleyManager.getInstance();
        mView = view;
    }
}
