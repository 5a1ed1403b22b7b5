/*
 * Shows a BadHabbit.DataEntity list as rows of plain text, one getContent() per row. updateData
 * swaps the list by reference and redraws; rows set no click listener of their own.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.bean.BadHabbit;

import java.util.List;

/**
 * One line of text a row. Taps are left to the list's OnItemClickListener, which opens the item
 * for editing or deleting.
 */
public class TextDeleteAdapter extends BaseAdapter {
    private Context mContext;
    private ListView mListView;
    private List<BadHabbit.DataEntity> mList;

    public TextDeleteAdapter(Context context, ListView listView, List<BadHabbit.DataEntity> list) {
        mContext = context;
        mListView = listView;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list, whether passed to the constructor or to updateData, shows no rows rather
        // than failing.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; the text is rewritten on every bind, so a row
        // never keeps an old entry.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_text_delete, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textView_content)).setText(mList.get(position).getContent());
        return convertView;
    }

    public void updateData(List<BadHabbit.DataEntity> list) {
        mList = list;
        notifyDataSetChanged();
    }
}
