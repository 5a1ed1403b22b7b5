/*
 * Static helper that caches child-view lookups per adapter row, for getView code that calls get
 * once per child on each bind.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Looks up child views of an adapter row once and keeps them in a SparseArray stored as the
 * row's tag, so a recycled row does not search its tree again.
 */
public class SimpleViewHolder {

    /**
     * The child of convertView with the given id, or null. The row's tag is taken over; a row
     * whose tag already holds something else is searched each time instead.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        Object tag = convertView.getTag();
        SparseArray<View> views;
        if (tag instanceof SparseArray) {
            views = (SparseArray<View>) tag;
        } else if (tag == null) {
            views = new SparseArray<View>();
            convertView.setTag(views);
        } else {
            return (T) convertView.findViewById(id);
        }
        // On the first bind, id X is found and stored under X; later binds of the same recycled
        // row return it from the SparseArray. A null result is stored as null, so a missing id is
        // searched again each time.
        View child = views.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
