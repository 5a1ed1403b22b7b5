/*
 * Orders teachers by pinyin with the same rule as StuComparator, by calling its package-level
 * comparePinyin.
 */
package com.syvonex.wisdomforparents.utills;

import com.syvonex.wisdomforparents.model.bean.TeacherItem;

import java.util.Comparator;

/**
 * 按拼音排序，拼音不以字母开头的（如"#"）排在最后
 */
public class TeacherComparator implements Comparator<TeacherItem> {

    @Override
    public int compare(TeacherItem lhs, TeacherItem rhs) {
        return StuComparator.comparePinyin(lhs.get_pinyin(), rhs.get_pinyin());
    }
}
