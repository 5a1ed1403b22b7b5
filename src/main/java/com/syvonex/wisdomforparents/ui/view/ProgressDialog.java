/*
 * Shows progress_dialog_layout in a titleless dialog with no sizing, buttons or listeners, and its
 * dismiss only calls the parent.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.app.Dialog;
import android.content.Context;

import com.syvonex.wisdomforparents.R;

public class ProgressDialog extends Dialog {
    public ProgressDialog(Context context) {
        super(context, R.style.no_title_dialog);
        init();
    }

    private void init() {
        setContentView(R.layout.progress_dialog_layout);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
