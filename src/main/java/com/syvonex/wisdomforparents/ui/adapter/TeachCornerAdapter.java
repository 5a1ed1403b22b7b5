/*
 * Binds TeachCornerBean rows for the teaching corner lists; the mode chosen at construction only
 * affects what an unfinished row's time line shows. Child views come through SimpleViewHolder,
 * which caches them on the row's tag, and each bind rewrites every field so recycled rows carry
 * nothing over.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.bean.TeachCornerBean;

import java.util.List;

/**
 * Teaching rows: the class name, subject and term, and the plan or completion time. Mode 0
 * (synchronous) shows the planned time; mode 1 (self-teaching) shows the term instead.
 */
public class TeachCornerAdapter extends BaseAdapter {
    private int mMode;
    private List<TeachCornerBean> mList;
    private Context mContext;

    public TeachCornerAdapter(int mode, List<TeachCornerBean> list, Context context) {
        mMode = mode;
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public TeachCornerBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_teach_corner, parent, false);
        }
        TeachCornerBean bean = mList.get(position);
        TextView name = SimpleViewHolder.get(convertView, R.id.tv_teach_class_name);
        TextView subject = SimpleViewHolder.get(convertView, R.id.tv_teach_subject);
        TextView time = SimpleViewHolder.get(convertView, R.id.tv_teach_time);
        TextView state = SimpleViewHolder.get(convertView, R.id.tv_teach_state);
        name.setText(bean.getClassName());
        subject.setText(join(bean.getSubjectName(), bean.getTermName()));
        // Completed rows (isComplete 1) show the completion time, an accent-coloured state and the
        // completed label. Any other value counts as unfinished.
        if (bean.getIsComplete() == 1) {
            // An empty completion time leaves the line blank instead of showing the prefix alone.
            time.setText(TextUtils.isEmpty(bean.getCompleteTime()) ? "" : "完成于 " + bean.getCompleteTime());
            state.setText("已完成");
            state.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else {
            // Only mode 0 shows the plan time; in any other mode, or with no plan text, the line
            // is blank.
            time.setText(mMode == 0 && !TextUtils.isEmpty(bean.getPlanTimeText()) ? "计划 " + bean.getPlanTimeText() : "");
            state.setText("未完成");
            state.setTextColor(Color.parseColor("#999999"));
        }
        return convertView;
    }

    /**
     * Joins subject and term with a middle dot, dropping a missing side. ("Math", "Term 1") gives
     * "Math · Term 1", ("", "Term 1") gives "Term 1", and (null, null) gives "".
     */
    private static String join(String a, String b) {
        if (TextUtils.isEmpty(a)) return b == null ? "" : b;
        if (TextUtils.isEmpty(b)) return a;
        return a + " · " + b;
    }
}
