/*
 * Image button that toggles a boolean on each click and shows unbund_select or unbund_disselect to
 * match. setSelect only stores the flag and leaves the image unchanged.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.syvonex.wisdomforparents.R;

public class UnbundSwitch extends ImageButton {
    private boolean select=false;

    public UnbundSwitch(Context context) {
        super(context);
        init();
    }

    public UnbundSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UnbundSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    private void init(){
        // The image starts at unbund_disselect to match select being false.
        setImageResource(R.drawable.unbund_disselect);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips select and sets the image for the new value.
                if (select){
                    select=false;
                    setImageResource(R.drawable.unbund_disselect);
                }else {
                    select=true;
                    setImageResource(R.drawable.unbund_select);
                }
            }
        });
    }
}
