/*
 * Wraps a PopupWindow holding a white, full-width ListView whose TeachPlanPopSelAd adapter is
 * built on the caller's list. show drops it below the anchor, and the caller's click and dismiss
 * listeners are passed straight to the list and the window. The window stays open after an item
 * tap unless the listener calls dismiss.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syvonex.wisdomforparents.model.bean.TeachSelfPopListBean;
import com.syvonex.wisdomforparents.ui.adapter.TeachPlanPopSelAd;

import java.util.List;

/**
 * A drop-down list of filter options under its anchor button. The list shown is the caller's own
 * list, so refilling it and notifying the adapter updates the window.
 */
public class ListWindow {
    private final View mAnchor;
    private final PopupWindow mPopupWindow;
    private final ListView mListView;

    public ListWindow(View anchor, List<TeachSelfPopListBean> list, Activity activity) {
        mAnchor = anchor;
        mListView = new ListView(activity);
        mListView.setBackgroundColor(Color.WHITE);
        mListView.setAdapter(new TeachPlanPopSelAd(activity, list));
        // The popup is focusable, so it takes input while shown; with outside touches enabled and
        // a transparent background set, a tap outside closes it.
        mPopupWindow = new PopupWindow(mListView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mPopupWindow.setOnDismissListener(listener);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    /** Shows the list below the anchor. */
    public void show() {
        mPopupWindow.showAsDropDown(mAnchor);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    /**
     * Gives callers the list so they can reach its adapter, for example to notify it after
     * changing the list.
     */
    public ListView getListView() {
        return mListView;
    }
}
