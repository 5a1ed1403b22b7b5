/*
 * Copies the class names into a plain ArrayAdapter in the given order, so a tapped row's position
 * is that entity's index in the list. The names are shown in a focusable popup below the anchor.
 * The window closes on an outside tap or on dismiss, not by itself after a row tap.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syvonex.wisdomforparents.model.bean.Userinfo;

import java.util.ArrayList;

/**
 * A popup list of class names under its anchor; a tap reports the position in the given list.
 */
public class PullDownWindow {

    private final View mAnchor;
    private final PopupWindow mWindow;
    private final ListView mListView;

    public PullDownWindow(View anchor, ArrayList<Userinfo.DataEntity.ClassListEntity> list, Context context) {
        mAnchor = anchor;
        ArrayList<String> names = new ArrayList<String>();
        for (Userinfo.DataEntity.ClassListEntity entity : list) {
            names.add(entity.getName());
        }
        mListView = new ListView(context);
        mListView.setBackgroundColor(Color.WHITE);
        mListView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        // At least 160 dp wide. An anchor not yet laid out has width 0 and gets that minimum, for
        // example 480 pixels at density 3.
        mWindow = new PopupWindow(mListView, Math.max(anchor.getWidth(), (int) (160 * context.getResources()
                .getDisplayMetrics().density)), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOutsideTouchable(true);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public void show() {
        mWindow.showAsDropDown(mAnchor);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
