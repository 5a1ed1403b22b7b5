/*
 * Builds a titleless dialog from normal_dialog_layout that shows one text view and two buttons,
 * with its window sized to 80% of the screen width. The constructor inflates and sizes the window.
 * Callers then fill in the text and give each button its label and click listener before showing
 * the dialog.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.utills.DisplayUtils;

public class NormalDialog extends Dialog {
    private Context mContext;
    private TextView title;
    private Button cancel;
    private Button confirm;
    /**
     * Read only once, in init, so the dialog starts cancelable. Later changes go through
     * setCancelable.
     */
    private boolean isCanclable = true;

    public NormalDialog(Context context) {
        super(context, R.style.no_title_dialog);
        this.mContext = context;
        init();
    }

    private void init() {
        setContentView(R.layout.normal_dialog_layout);

        Window window = getWindow();
        int width = DisplayUtils.getScreenWH(mContext)[0];
        window.setBackgroundDrawableResource(R.drawable.bg_dialog);
        // The width is the first element of getScreenWH scaled by 0.8, so 1080 becomes 864 pixels.
        // The height wraps the content.
        window.setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            window.setClipToOutline(true);
        }

        title = (TextView) findViewById(R.id.dialog_title);
        cancel = (Button) findViewById(R.id.cancel);
        confirm = (Button) findViewById(R.id.confirm);

        setCancelable(isCanclable);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Ties dismissal by an outside touch to the back-key setting, so both are on or off
        // together.
        setCanceledOnTouchOutside(cancelable);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        cancel.setText(text);
        cancel.setOnClickListener(listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        confirm.setText(text);
        confirm.setOnClickListener(listener);
    }

    public void setContent(String text, boolean iscenter) {
        title.setText(text);
        // When not centered, the text aligns left with 20 dp of padding on every side. The
        // centered case keeps the layout's own gravity and padding.
        if (!iscenter){
            title.setGravity(Gravity.LEFT);
            int dimen = DisplayUtils.dip2px(20.0F, mContext);
            title.setPadding(dimen, dimen, dimen, dimen);
        }
    }

}
