/*
 * Shows a student's hobbies in a grid, followed by one extra add tile at the end. HobbyActivity
 * serves as both the context and the callback target: the add tile calls its add(), and in delete
 * mode a tapped hobby calls deleteData with the entry's relation id. setDeleteButton flips delete
 * mode and updateList swaps in a new list, and both refresh the grid.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.bean.Hobby.DataEntity.StuOwerHobbyEntity;
import com.syvonex.wisdomforparents.ui.activity.HobbyActivity;

import java.util.List;

public class HobbyDeleteAdapter extends BaseAdapter {
    private HobbyActivity mContext;
    private GridView mGridView;
    private List<StuOwerHobbyEntity> mList;
    private boolean isDeleteable = false;

    public HobbyDeleteAdapter(HobbyActivity context, GridView gridView,
                              List<StuOwerHobbyEntity> stuOwerHobby) {
        mContext = context;
        mGridView = gridView;
        mList = stuOwerHobby;

    }

    @Override
    public int getCount() {
        // One more than the list size for the trailing add tile, e.g. 3 hobbies give 4 cells, with
        // positions 0–2 as hobbies and 3 as the tile. A null list gives only the tile.
        return mList != null ? mList.size() + 1 : 1;
    }

    @Override
    public Object getItem(int position) {
        // With a null list this returns null, but getView never asks for it then, since the only
        // cell is the add tile.
        StuOwerHobbyEntity data = null;
        if (mList != null) {
            data = mList.get(position);
        }
        return data;
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The recycled view is discarded and each cell is inflated anew, so a view from the add
        // layout is never rebound as a hobby cell, or the other way round.
        convertView = null;
        if (position == getCount() - 1) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_hobby_add, null);
            ImageView imageView_add = (ImageView) convertView
                    .findViewById(R.id.imageView_add);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mContext.add();
                }
            });

        } else {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_hobby_delete, null);
            holder.textView_hobby = (TextView) convertView
                    .findViewById(R.id.textView_hobby);
            holder.imageView_delete = (ImageView) convertView
                    .findViewById(R.id.imageView_delete);

            convertView.setTag(holder);

             final StuOwerHobbyEntity item = (StuOwerHobbyEntity) getItem(position);
            // An exception while setting the name is caught and only logged with the position and
            // count, leaving the cell's text as inflated.
            try {
                holder.textView_hobby.setText(item.getHobbyName());
            } catch (Exception e) {
                Log.i("tag",position+""+getCount());

            }

            // Icon visibility follows the mode on every bind, so the notifyDataSetChanged in
            // setDeleteButton shows or hides it on all cells at once.
            if (isDeleteable) {
                holder.imageView_delete.setVisibility(View.VISIBLE);
            } else {
                holder.imageView_delete.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Outside delete mode, a tap on a hobby does nothing.
                    if (isDeleteable) {
                        mContext.deleteData(item.getRelationId());
                    }
                }
            });
        }
        return convertView;
    }

    public void setDeleteButton() {
        isDeleteable = !isDeleteable;
        notifyDataSetChanged();
    }

    public void updateList(List<StuOwerHobbyEntity> stuOwerHobby) {
        this.mList = stuOwerHobby;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView textView_hobby;
        ImageView imageView_delete;
    }
}
