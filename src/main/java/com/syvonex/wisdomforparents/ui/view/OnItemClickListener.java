/*
 * Callbacks for a click or a long click on the item at position pos.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int pos);
    void onItemLongClick(View v, int pos);
}
