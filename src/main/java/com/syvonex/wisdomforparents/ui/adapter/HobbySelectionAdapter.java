/*
 * Feeds a GridView one text cell per SysHobbyEntity, and a tap on a cell calls
 * HobbyActivity.submit with that entity's id and 0. The activity passed in serves both as the
 * inflation context and as the receiver of taps. updateList swaps in a new list and redraws the
 * grid.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.bean.Hobby.DataEntity.SysHobbyEntity;
import com.syvonex.wisdomforparents.ui.activity.HobbyActivity;

import java.util.List;

/**
 * Grid of the preset hobbies; tapping one adds it to the child by its id.
 */
public class HobbySelectionAdapter extends BaseAdapter {
    private HobbyActivity mContext;
    private GridView mGridView;
    private List<SysHobbyEntity> mList;

    public HobbySelectionAdapter(HobbyActivity context, GridView gridView, List<SysHobbyEntity> sysHobby) {
        mContext = context;
        mGridView = gridView;
        mList = sysHobby;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid rather than failing.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hobby_selection, parent, false);
        }
        final SysHobbyEntity item = mList.get(position);
        ((TextView) convertView.findViewById(R.id.textView_hobby)).setText(item.getHobbyName());
        // The listener is set again on every bind, so a recycled cell submits the hobby it now
        // shows, not the one it was inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.submit(item.getId(), 0);
            }
        });
        return convertView;
    }

    /**
     * Keeps the given list and redraws.
     */
    public void updateList(List<SysHobbyEntity> sysHobby) {
        // The list is stored by reference, not copied.
        mList = sysHobby;
        notifyDataSetChanged();
    }
}
