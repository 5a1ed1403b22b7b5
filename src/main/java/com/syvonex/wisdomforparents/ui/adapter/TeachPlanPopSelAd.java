/*
 * Lists the options of one self-teaching filter, colouring the option at mCurPosition with the
 * accent colour and the rest dark grey. Callers move the highlight with setCurPosition, which
 * redraws the list, and read the choice back with getCurPosition.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.bean.TeachSelfPopListBean;

import java.util.List;

/**
 * Options of one self-teaching filter; the chosen row is highlighted.
 */
public class TeachPlanPopSelAd extends BaseAdapter {
    private Context mContext;
    private List<TeachSelfPopListBean> mList;
    /**
     * Starts at 0, so the first option is highlighted until setCurPosition is called. The value is
     * not checked against the list size, and one outside it highlights nothing.
     */
    private int mCurPosition = 0;

    public TeachPlanPopSelAd(Context context, List<TeachSelfPopListBean> list) {
        mContext = context;
        mList = list;
    }

    public void setCurPosition(int position) {
        mCurPosition = position;
        notifyDataSetChanged();
    }

    public int getCurPosition() {
        return mCurPosition;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public TeachSelfPopListBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_teach_pop, parent, false);
        }
        TextView name = SimpleViewHolder.get(convertView, R.id.tv_pop_name);
        name.setText(mList.get(position).getName());
        boolean chosen = position == mCurPosition;
        // Both colours are set on every bind because a recycled row may have been the chosen one.
        name.setTextColor(chosen ? mContext.getResources().getColor(R.color.colorPrimary) : Color.parseColor("#333333"));
        return convertView;
    }
}
