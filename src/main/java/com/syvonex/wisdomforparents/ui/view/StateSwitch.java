/*
 * Image button that flips a boolean on each click and swaps between the state_select and
 * state_disselect images to match. isSelect reads the flag, while setSelect only stores it and
 * leaves the image as it is, so the image changes only through a click.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.syvonex.wisdomforparents.R;

public class StateSwitch extends ImageButton {
    private boolean select=false;
    public StateSwitch(Context context) {
        super(context);
        init();
    }

    public StateSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StateSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // select starts false, so the starting image is state_disselect.
        setImageResource(R.drawable.state_disselect);
        
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click inverts select and sets the image for the new value, so two clicks
                // return to the starting state.
                if (select){
                    select=false;
                    setImageResource(R.drawable.state_disselect);
                }else {
                    select=true;
                    setImageResource(R.drawable.state_select);
                }
            }
        });
    }
}
