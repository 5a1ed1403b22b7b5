/*
 * A title bar that inflates a layout with a left image, a title and a right text button, and keeps
 * references to all three. Each constructor calls init, so the child references are set before any
 * setter or getter is used. Callers attach click handlers through the two button getters, and set
 * the title text and colour through setters.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;

public class BaseTitleBar extends LinearLayout {

    private ImageView leftBtn;
    private TextView rightBtn;
    private TextView titleText;

    public BaseTitleBar(Context context) {
        super(context);
        init(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ImageView getLeftBtn() {
        return leftBtn;
    }

    public TextView getRightBtn() {
        return rightBtn;
    }

    /**
     * Attaches the inflated children to this bar. A missing id leaves its field null, which the
     * setters below check for.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_base_title, this);
        leftBtn = (ImageView) findViewById(R.id.id_left_img_btn);
        rightBtn = (TextView) findViewById(R.id.id_right_img_btn);
        titleText = (TextView) findViewById(R.id.id_title_tv);
    }

    public void setTitleName(String titleName) {
        // Does nothing if the title view was not found in the layout.
        if (titleText != null) {
            titleText.setText(titleName);
        }
    }

    public void setTitleTextColor(int textColor) {
        if (titleText != null) {
            titleText.setTextColor(textColor);
        }
    }

    public void setRightBtnVisible(boolean flag) {
        if (rightBtn != null) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            rightBtn.setVisibility(flag ? VISIBLE : INVISIBLE);
        }
    }

}
