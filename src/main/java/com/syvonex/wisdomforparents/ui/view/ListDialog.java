/*
 * A dialog with no title that shows two clickable text rows. It is sized to 80% of the screen
 * width and uses the bg_dialog background. init runs in the constructor, so both rows exist before
 * setContent, setText1 or setText2 is called. Cancelling by the back key and by touching outside
 * are controlled together through setCancelable.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.utills.DisplayUtils;

public class ListDialog extends Dialog{

    private Context mContext;
    private boolean isCanclable = true;
    private TextView title1,title2;
    public ListDialog(Context context) {
        super(context,R.style.no_title_dialog);
        mContext = context;
        init();
    }

    private void init() {
        setContentView(R.layout.list_dialog_layout);
        Window window = getWindow();
        // Index 0 is taken as the screen width. For example, a width of 1080 px gives a window 864
        // px wide.
        int width = DisplayUtils.getScreenWH(mContext)[0];
        window.setBackgroundDrawableResource(R.drawable.bg_dialog);
        window.setLayout((int)(width*0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clips the window's content to its outline, on API 22 and later only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            window.setClipToOutline(true);
        }
        title1 = (TextView) findViewById(R.id.dialog_title1);
        title2 = (TextView) findViewById(R.id.dialog_title2);
        // Goes through the override below, so touch-outside cancelling follows the same flag,
        // which defaults to true.
        setCancelable(isCanclable);
    }

    public void setText1(View.OnClickListener onClickListener){
         title1.setOnClickListener(onClickListener);
    }

    public void setText2(View.OnClickListener onClickListener){
        title2.setOnClickListener(onClickListener);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        setCanceledOnTouchOutside(flag);
    }

    /**
     * When isCenter is false, each row is left-aligned and given 20 dp padding on every side. When
     * it is true, the layout's own gravity and padding are left as they are, and an earlier left
     * alignment is not undone.
     */
    public void setContent(String text1,String text2,boolean isCenter){
        title1.setText(text1);
        if (!isCenter) {
            title1.setGravity(Gravity.LEFT);
            int pad = DisplayUtils.dip2px(20f,mContext);
            title1.setPadding(pad,pad,pad,pad);
        }
        title2.setText(text2);
        if (!isCenter) {
            title2.setGravity(Gravity.LEFT);
            int pad = DisplayUtils.dip2px(20f,mContext);
            title2.setPadding(pad,pad,pad,pad);
        }
    }
}
