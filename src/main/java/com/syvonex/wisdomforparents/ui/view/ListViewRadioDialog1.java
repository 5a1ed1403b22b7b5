/*
 * Adapts a list of class entities to ListViewRadioDialog by copying each one's id and name into a
 * ClassNameBean before the base dialog is built.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.app.Activity;

import com.syvonex.wisdomforparents.model.bean.AllClassBean;
import com.syvonex.wisdomforparents.model.bean.ClassNameBean;

import java.util.ArrayList;
import java.util.List;

/**
 * ListViewRadioDialog over a school's class list (id/name); a null list shows no rows.
 */
public class ListViewRadioDialog1 extends ListViewRadioDialog {

    public ListViewRadioDialog1(Activity activity, List<AllClassBean.DataEntity> list) {
        super(activity, toPairs(list));
    }

    /**
     * Static because it runs inside the argument to super, before the instance exists. The pairs
     * keep the entities' order, so row i is entity i.
     */
    private static List<ClassNameBean> toPairs(List<AllClassBean.DataEntity> list) {
        List<ClassNameBean> pairs = new ArrayList<ClassNameBean>();
        if (list != null) {
            for (AllClassBean.DataEntity entity : list) {
                ClassNameBean pair = new ClassNameBean();
                pair.pk = entity.getId();
                pair.name = entity.getName();
                pairs.add(pair);
            }
        }
        return pairs;
    }
}
