/*
 * A TeachCornerAdapter fixed to mode 0, so unfinished rows show their planned time; it adds no
 * behaviour of its own.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.content.Context;

import com.syvonex.wisdomforparents.model.bean.TeachCornerBean;

import java.util.List;

/**
 * Teaching plans of one subject: the rows of the synchronous list.
 */
public class TeachCornerListAdapter extends TeachCornerAdapter {

    public TeachCornerListAdapter(Context context, List<TeachCornerBean> list) {
        super(0, list, context);
    }
}
