/*
 * Lets the user pick one of seven family relations, coded 0 to 6, from a radio group in a dialog
 * 80% of the screen wide. The relation field tracks the current choice and result holds the
 * confirmed one. Both start from the constructor argument, and the check listener updates
 * relation. Only the confirm button copies relation into result, so cancel leaves result
 * unchanged. Confirm stays unclickable until a radio button is checked, and getResult returns the
 * confirmed value.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import com.syvonex.wisdomforparents.R;

public class RelationDialog extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener {

    private final AppCompatActivity mActivity;
    private Button confirmBt;
    private RadioGroup radioGroup_relation;
    /**
     * The current choice, or -1 when none is made; changed by the radio listener and by
     * selectRelation.
     */
    private int relation;
    /**
     * The last confirmed choice, returned by getResult.
     */
    private int result;

    public RelationDialog(AppCompatActivity activity, int relation) {
        super(activity, R.style.no_title_dialog);
        this.mActivity = activity;
        this.relation = relation;
        result = relation;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_relation);

        Window window = getWindow();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        window.setBackgroundDrawableResource(R.drawable.bg_dialog);
        window.setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            window.setClipToOutline(true);
        }

        findViewById(R.id.cancel).setOnClickListener(this);
        confirmBt = (Button) findViewById(R.id.confirm);
        confirmBt.setOnClickListener(this);
        // Disabled until the first check, so an empty choice cannot be confirmed.
        confirmBt.setClickable(false);

        setOnShowListener(this);

        radioGroup_relation = (RadioGroup) findViewById(R.id.radioGroup_relation);
        radioGroup_relation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each button id to its code, for example the mother button to 1. Any other
                // id leaves relation unchanged.
                switch (checkedId) {
                    case R.id.radioButton_father:
                        relation = 0;
                        break;
                    case R.id.radioButton_mother:
                        relation = 1;
                        break;
                    case R.id.radioButton_PGfather:
                        relation = 2;
                        break;
                    case R.id.radioButton_PGmother:
                        relation = 3;
                        break;
                    case R.id.radioButton_MGfather:
                        relation = 4;
                        break;
                    case R.id.radioButton_MGmother:
                        relation = 5;
                        break;
                    case R.id.radioButton_other:
                        relation = 6;
                        break;
                }
                // Runs once: after the first check the button stays clickable, with the active
                // background and white text.
                if (!confirmBt.isClickable()) {
                    confirmBt.setClickable(true);
                    confirmBt.setBackgroundResource(R.drawable.bg_bottom_right_clickable);
                    confirmBt.setTextColor(mActivity.getResources().getColor(R.color.white));
                }
            }
        });
        // Called after the listener is attached, so checking the preset button also enables
        // confirm. With -1 nothing is checked and confirm stays disabled.
        selectRelation(relation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                // Only here does the current choice become the result; cancel dismisses without
                // touching it.
                result = relation;
                dismiss();
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    private void selectRelation(int relation) {
        this.relation = relation;
        // -1 means no relation chosen yet
        if (relation != -1) {
            int id;
            switch (relation) {
                case 0:
                    id = R.id.radioButton_father;
                    break;
                case 1:
                    id = R.id.radioButton_mother;
                    break;
                case 2:
                    id = R.id.radioButton_PGfather;
                    break;
                case 3:
                    id = R.id.radioButton_PGmother;
                    break;
                case 4:
                    id = R.id.radioButton_MGfather;
                    break;
                case 5:
                    id = R.id.radioButton_MGmother;
                    break;
                // Any code other than 0 to 5 and -1 checks the other button, and when the check
                // changes its listener sets relation to 6, so 9 ends up as relation 6.
                default:
                    id = R.id.radioButton_other;
                    break;
            }
            radioGroup_relation.check(id);
        }
    }

    public int getResult() {
        return result;
    }

    public void setRelation(int relation) {
        this.relation = relation;
        // Also overwrites result, so a preset value counts as confirmed even if the user later
        // cancels.
        result = relation;
        selectRelation(relation);
    }
}
