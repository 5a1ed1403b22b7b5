/*
 * Shows a single-choice ListView of the names from a list of ClassNameBean and keeps that list in
 * mList, so a checked row position maps back to its bean. Both buttons go through onClick, which
 * reads the checked position, calls the listener and always dismisses.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.bean.ClassNameBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one pk/name pair from a list of radio rows; confirm hands the checked one on.
 */
public class ListViewRadioDialog extends Dialog implements View.OnClickListener {

    public interface OnConfirmListener {
        void onConfirm(String id, String name);

        void onCancel();
    }

    private final Activity mActivity;
    private ListView mListView;
    private List<ClassNameBean> mList = new ArrayList<ClassNameBean>();
    private OnConfirmListener mListener;

    public ListViewRadioDialog(Activity activity, List<ClassNameBean> list) {
        super(activity, R.style.no_title_dialog);
        mActivity = activity;
        setContentView(R.layout.dialog_listview_radio);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The dialog is 80% of the screen width (864 pixels on a 1080-pixel screen) and as tall as
        // its content.
        getWindow().setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        setListData(list);
    }

    public void setListData(List<ClassNameBean> list) {
        // A null list becomes empty, so onClick's size check and the loop below always have a
        // list. Names are added in list order, so row i is bean i.
        mList = list == null ? new ArrayList<ClassNameBean>() : list;
        List<String> names = new ArrayList<String>();
        for (ClassNameBean bean : mList) {
            names.add(bean.name);
        }
        mListView.setAdapter(new ArrayAdapter<String>(mActivity,
                android.R.layout.simple_list_item_single_choice, names));
    }

    public void setSelIndex(int index) {
        // In single-choice mode, checking this row unchecks any other row.
        mListView.setItemChecked(index, true);
    }

    public void setOnConfirmLisetener(OnConfirmListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int index = mListView.getCheckedItemPosition();
        // Confirm with no row checked, or with a position past the list, only dismisses: neither
        // onConfirm nor onCancel runs.
        if (v.getId() == R.id.confirm && index != ListView.INVALID_POSITION && index < mList.size()) {
            if (mListener != null) {
                mListener.onConfirm(mList.get(index).pk, mList.get(index).name);
            }
        } else if (v.getId() == R.id.cancel && mListener != null) {
            mListener.onCancel();
        }
        // Every click closes the dialog, whether or not a listener is set.
        dismiss();
    }
}
