/*
 * Displays leave requests, with each row showing start and end dates, a reason and an approval
 * state. getView creates or reuses a row and its ViewHolder, then bindview copies the entry's
 * fields into it. changestate maps the numeric status to a label, a text colour and the level of
 * the state icon's background drawable.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.bean.LeaveBean;
import com.syvonex.wisdomforparents.ui.view.NormalDialog;

import java.util.List;

/**
 * 假条
 */
public class LeaveAdapter extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    /**
     * Held by reference and never changed by the adapter, so callers update the list themselves
     * and then call notifyDataSetChanged.
     */
    protected List<LeaveBean.DataEntity> mList;
    private NormalDialog mDialog;
    private int index = 0;

    public LeaveAdapter(Context context, List<LeaveBean.DataEntity> list) {
        this.mContext = context;
        this.mList = list;
        mLayoutInflater = LayoutInflater.from(context);
        mDialog = new NormalDialog(context);
    }

    @Override
    public int getCount() {
        return mList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflating against parent with attachToRoot false gives the row the parent's layout
            // params while leaving attachment to the list.
            convertView = mLayoutInflater.inflate(R.layout.item_leave_manage, parent, false);
            holder = new ViewHolder();
            holder.startdateTv = (TextView) convertView.findViewById(R.id.leave_manage_date);
            holder.enddateTv = (TextView) convertView.findViewById(R.id.leave_manage_date2);
            holder.reasonTv = (TextView) convertView.findViewById(R.id.leave_manage_reason);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
            convertView.setTag(holder);
        }
        // Binding runs for new and recycled rows alike, so every field is overwritten for the
        // current position.
        bindview(position, holder);
        return convertView;
    }

    private void bindview(final int position, ViewHolder holder) {
        // The start time is followed by a separator so the two date views read as one range.
        holder.startdateTv.setText(mList.get(position).getStartTime() + " 一 ");
        holder.enddateTv.setText(mList.get(position).getEndTime());
        holder.reasonTv.setText(mList.get(position).getReason());
        changestate(holder, mList.get(position).getStatus());
    }

    /**
     * 改变状态
     *
     * @param state
     */
    private void changestate(ViewHolder holder, int state) {
        // Status 0 shows un_affirm, 1 shows agree and 2 shows refuse, with the drawable level
        // equal to the status. Any other value, e.g. 3 or -1, falls to default and looks like 0.
        // Each case sets text, level and colour together because a recycled row keeps whatever a
        // previous position set. iv_state needs a background in the layout, or getBackground
        // returns null and setLevel fails.
        switch (state) {
            case 0:
                holder.tv_state.setText(R.string.un_affirm);
                Drawable mDrawable0 = holder.iv_state.getBackground();
                mDrawable0.setLevel(0);
                holder.tv_state.setTextColor(Color.parseColor("#999999"));
                break;
            case 1:
                holder.tv_state.setText(R.string.agree);
                Drawable mDrawable1 = holder.iv_state.getBackground();
                mDrawable1.setLevel(1);
                holder.tv_state.setTextColor(Color.parseColor("#00cc66"));
                break;
            case 2:
                holder.tv_state.setText(R.string.refuse);
                Drawable mDrawable2 = holder.iv_state.getBackground();
                mDrawable2.setLevel(2);
                holder.tv_state.setTextColor(Color.parseColor("#ff7458"));
                break;
            default:
                holder.tv_state.setText(R.string.un_affirm);
                Drawable mDrawable = holder.iv_state.getBackground();
                mDrawable.setLevel(0);
                holder.tv_state.setTextColor(Color.parseColor("#999999"));
                break;
        }
    }

    /**
     * Cached as the row's tag so lookups happen once per inflated row.
     */
    private static class ViewHolder {

        private TextView startdateTv;
        private TextView enddateTv;
        private TextView reasonTv;
        private TextView tv_state;
        private ImageView iv_state;
        private TextView del_item;
    }
}
