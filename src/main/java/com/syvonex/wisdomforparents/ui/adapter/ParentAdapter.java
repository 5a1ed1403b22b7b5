/*
 * Maps each StuItem onto a contact row. Its get_stuName and pinyin give the label, the letter
 * header and filter matching, and the head image comes from get_headImgUrl. Every row's note is
 * the same fixed text.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.content.Context;

import com.syvonex.wisdomforparents.model.bean.StuItem;

import java.util.List;

/**
 * 通讯录"家长"一栏：班上每个小朋友的家长
 */
public class ParentAdapter extends ContactBaseAdapter<StuItem> {

    public ParentAdapter(Context context, List<StuItem> list) {
        super(context, list);
    }

    @Override
    String nameOf(StuItem item) {
        return item.get_stuName();
    }

    @Override
    String pinyinOf(StuItem item) {
        return item.get_pinyin();
    }

    @Override
    String headOf(StuItem item) {
        return item.get_headImgUrl();
    }

    @Override
    String noteOf(StuItem item) {
        return "家长";
    }
}
