/*
 * Wraps StatusDialog's two-row status choice, labelling the rows for gender and carrying a type
 * tag that the dialog itself never reads; callers read it back with getType to know whose gender
 * the chosen value is.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;

/**
 * The two-row choice of StatusDialog for a gender: 0 男, 1 女, -1 not set. type tells whose
 * gender it is (0 parent, 1 student).
 */
public class GenderDialog extends StatusDialog {

    private int type;

    public GenderDialog(AppCompatActivity activity, int gender) {
        this(activity, gender, 0);
    }

    public GenderDialog(AppCompatActivity activity, int gender, int type) {
        super(activity, gender);
        this.type = type;
        ((TextView) findViewById(R.id.textView_0)).setText("男");
        ((TextView) findViewById(R.id.textView_1)).setText("女");
    }

    /**
     * Leaves type as it was, so a dialog reused for another person needs the two-argument form.
     */
    public void setGender(int gender) {
        setStatus(gender);
    }

    public void setGender(int gender, int type) {
        this.type = type;
        setStatus(gender);
    }

    public int getGender() {
        return getStatus();
    }

    public int getType() {
        return type;
    }
}
