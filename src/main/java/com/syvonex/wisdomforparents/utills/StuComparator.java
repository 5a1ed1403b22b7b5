/*
 * Orders students by pinyin so that names starting with a to z come first in string order and all
 * others follow, also in string order.
 */
package com.syvonex.wisdomforparents.utills;

import com.syvonex.wisdomforparents.model.bean.StuItem;

import java.util.Comparator;

/**
 * 按拼音排序，拼音不以字母开头的（如"#"）排在最后
 */
public class StuComparator implements Comparator<StuItem> {

    @Override
    public int compare(StuItem lhs, StuItem rhs) {
        return comparePinyin(lhs.get_pinyin(), rhs.get_pinyin());
    }

    static int comparePinyin(String a, String b) {
        // Null counts as "", which is not a letter start, so it sorts with the "#" group; only
        // lowercase a to z count, so "Zhang" sorts after "zhou".
        a = a == null ? "" : a;
        b = b == null ? "" : b;
        boolean letterA = !a.isEmpty() && a.charAt(0) >= 'a' && a.charAt(0) <= 'z';
        boolean letterB = !b.isEmpty() && b.charAt(0) >= 'a' && b.charAt(0) <= 'z';
        if (letterA != letterB) {
            return letterA ? -1 : 1;
        }
        return a.compareTo(b);
    }
}
