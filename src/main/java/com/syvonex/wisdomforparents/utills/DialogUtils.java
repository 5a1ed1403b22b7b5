/*
 * Builds the unbind confirmation and the custom-relation entry dialogs, each bound to the activity
 * that asked for it. Cancel buttons dismiss directly, while confirm buttons only call back into
 * the activity and leave the dialog open. The caller therefore keeps the returned Dialog so it can
 * dismiss it once its own work has succeeded.
 */
package com.syvonex.wisdomforparents.utills;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ui.activity.RelativeShareActivity;
import com.syvonex.wisdomforparents.ui.activity.SelectShareActivity;
import com.syvonex.wisdomforparents.ui.view.NormalDialog;

/**
 * The dialogs of the relatives-sharing screens. Each confirm hands over to its activity, which
 * decides whether the dialog closes.
 */
public class DialogUtils {

    /** Asks before unbinding; confirm calls activity.unBindDialogUnBindClick(). */
    public static Dialog createUnBindDialog(final RelativeShareActivity activity) {
        final NormalDialog dialog = new NormalDialog(activity);
        dialog.setContent("确定解除与所选亲属的绑定吗？", true);
        dialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("解绑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.unBindDialogUnBindClick();
            }
        });
        return dialog;
    }

    /** A text field for a relation not in the list; confirm calls activity.dialogSureClick(text). */
    public static Dialog createRelationDialog(final SelectShareActivity activity) {
        // Same no-title style and dialog background as the calendar dialog.
        final Dialog dialog = new Dialog(activity, R.style.no_title_dialog);
        dialog.setContentView(R.layout.dialog_custom_relation);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_relation_et);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a blank entry arrives as "" and the activity has to
                // reject it; every tap calls back again, including repeats.
                activity.dialogSureClick(editText.getText().toString().trim());
            }
        });
        return dialog;
    }
}
