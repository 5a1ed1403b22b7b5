/*
 * Shared list adapter for contact rows, generic over the item type: subclasses supply a name,
 * pinyin, head image path and note for each item, and getView turns them into a row with a letter
 * header. Two lists are kept: mAllList holds every item and mShowList the rows now shown. They
 * start as the same list, and the Filter builds a new mShowList from mAllList on each query, which
 * getCount, getItem and getView then read.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 通讯录列表：按拼音首字母分段，按姓名（汉字或拼音）过滤
 */
abstract class ContactBaseAdapter<T> extends BaseAdapter implements Filterable {
    private Context mContext;
    private List<T> mAllList;
    /**
     * Replaced by publishResults with a freshly built list and never modified in place.
     */
    private List<T> mShowList;
    private BitmapUtils mBitmapUtils;
    private Filter mFilter;

    ContactBaseAdapter(Context context, List<T> list) {
        mContext = context;
        mAllList = list;
        mShowList = list;
        mBitmapUtils = new BitmapUtils(context);
    }

    abstract String nameOf(T item);

    abstract String pinyinOf(T item);

    abstract String headOf(T item);

    abstract String noteOf(T item);

    @Override
    public int getCount() {
        return mShowList.size();
    }

    @Override
    public T getItem(int position) {
        return mShowList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** "#" for a pinyin that starts with no letter */
    private String letterOf(T item) {
        String pinyin = pinyinOf(item);
        // Only a first character from 'a' to 'z' counts. For example, "zhang" gives "Z", while
        // null, "" or "1abc" give "#".
        if (TextUtils.isEmpty(pinyin) || pinyin.charAt(0) < 'a' || pinyin.charAt(0) > 'z') {
            return "#";
        }
        return pinyin.substring(0, 1).toUpperCase(Locale.US);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_contact, null);
            holder = new ViewHolder();
            holder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_contact_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_contact_name);
            holder.tv_note = (TextView) convertView.findViewById(R.id.tv_contact_note);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        T item = getItem(position);
        String letter = letterOf(item);
        // A header shows on the first row and wherever the letter differs from the row above. With
        // pinyins "an", "bo", "bai", only rows 0 and 1 show "A" and "B". Groups stay together only
        // if the list comes sorted by pinyin.
        boolean first = position == 0 || !letter.equals(letterOf(getItem(position - 1)));
        // Visibility is set both ways because a recycled row may have shown a header before.
        holder.tv_letter.setVisibility(first ? View.VISIBLE : View.GONE);
        holder.tv_letter.setText(letter);
        holder.tv_name.setText(nameOf(item));
        holder.tv_note.setText(noteOf(item));
        String head = headOf(item);
        if (TextUtils.isEmpty(head)) {
            holder.iv_head.setImageResource(R.drawable.maghead);
        } else {
            // Backslashes in the stored path become forward slashes before it is appended to
            // Constants.SERVER, so "a\b.jpg" becomes SERVER + "a/b.jpg". A row without a head
            // shows the default drawable instead.
            mBitmapUtils.display(holder.iv_head, Constants.SERVER + head.replaceAll("\\\\", "/"));
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // The Filter is created once and reused, so every query goes through the same instance.
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // A null query becomes "", and since every string contains "", an empty or
                    // blank query restores the whole list.
                    String key = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.US);
                    List<T> result = new ArrayList<T>();
                    for (T item : mAllList) {
                        // The key is lowercased, but the name and pinyin are compared as they are;
                        // null fields count as empty and match only an empty key.
                        String name = nameOf(item) == null ? "" : nameOf(item);
                        String pinyin = pinyinOf(item) == null ? "" : pinyinOf(item);
                        if (name.contains(key) || pinyin.contains(key)) {
                            result.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread, so swapping the shown list and notifying here keeps
                    // getCount and getView consistent.
                    mShowList = (List<T>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }

    static class ViewHolder {
        TextView tv_letter;
        ImageView iv_head;
        TextView tv_name;
        TextView tv_note;
    }
}
