/*
 * Maps each TeacherItem onto a contact row. The teacher's name and pinyin give the label, the
 * letter header and filter matching, the head image comes from get_headImgUrl, and the note line
 * shows the mobile number.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.content.Context;

import com.syvonex.wisdomforparents.model.bean.TeacherItem;

import java.util.List;

/**
 * 通讯录"老师"一栏
 */
public class TeacherAdapter extends ContactBaseAdapter<TeacherItem> {

    public TeacherAdapter(Context context, List<TeacherItem> list) {
        super(context, list);
    }

    @Override
    String nameOf(TeacherItem item) {
        return item.get_teachName();
    }

    @Override
    String pinyinOf(TeacherItem item) {
        return item.get_pinyin();
    }

    @Override
    String headOf(TeacherItem item) {
        return item.get_headImgUrl();
    }

    @Override
    String noteOf(TeacherItem item) {
        return item.get_mobileNum();
    }
}
