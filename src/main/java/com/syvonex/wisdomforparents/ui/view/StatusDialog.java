/*
 * Lets the user choose between two statuses, 0 and 1, by tapping one of two rows whose images act
 * as radio buttons, in a dialog 80% of the screen wide. The status field holds the pending pick
 * and result the confirmed one, and both start from the constructor argument. Row taps go through
 * selectStatus, and only confirm copies status into result. getStatus returns result, not the
 * pending pick.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvonex.wisdomforparents.R;

public class StatusDialog extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener {

    private final AppCompatActivity mActivity;
    private RelativeLayout relativeLayout_0;
    private RelativeLayout relativeLayout_1;
    private ImageView imageView_0;
    private ImageView imageView_1;
    private Button confirmBt;
    /**
     * The confirmed value returned by getStatus; cancel leaves it at its last value.
     */
    private int result;
    private int status;

    public StatusDialog(AppCompatActivity activity, int status) {
        super(activity, R.style.no_title_dialog);
        this.mActivity = activity;
        this.status = status;
        result = status;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_status);

        Window window = getWindow();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        window.setBackgroundDrawableResource(R.drawable.bg_dialog);
        // The width comes from the display metrics scaled by 0.8, so 720 pixels gives 576, and the
        // height wraps the content.
        window.setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            window.setClipToOutline(true);
        }

        relativeLayout_0 = (RelativeLayout) findViewById(R.id.relativeLayout_0);
        relativeLayout_0.setOnClickListener(this);
        relativeLayout_1 = (RelativeLayout) findViewById(R.id.relativeLayout_1);
        relativeLayout_1.setOnClickListener(this);
        imageView_0 = (ImageView) findViewById(R.id.imageView_0);
        imageView_1 = (ImageView) findViewById(R.id.imageView_1);
        findViewById(R.id.cancel).setOnClickListener(this);
        confirmBt = (Button) findViewById(R.id.confirm);
        confirmBt.setOnClickListener(this);
        // Stays disabled until status becomes 0 or 1.
        confirmBt.setClickable(false);

        setOnShowListener(this);

        // Applies the initial value. For example, -1 leaves both images as the layout set them and
        // keeps confirm disabled.
        selectStatus(status);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativeLayout_0:
                selectStatus(0);
                break;
            case R.id.relativeLayout_1:
                selectStatus(1);
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                // Commits the pending pick: a tap on row 1 followed by confirm makes getStatus
                // return 1.
                result = status;
                dismiss();
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    private void selectStatus(int status) {
        this.status = status;
        // Values other than 0 and 1 are stored but change neither image.
        if (status == 0) {
            imageView_0.setImageResource(android.R.drawable.radiobutton_on_background);
            imageView_1.setImageResource(android.R.drawable.radiobutton_off_background);
        } else if (status == 1) {
            imageView_0.setImageResource(android.R.drawable.radiobutton_off_background);
            imageView_1.setImageResource(android.R.drawable.radiobutton_on_background);
        }
        // Enables confirm once, with the active background and white text; after that it stays
        // clickable.
        if (!confirmBt.isClickable()){
            if (status==1||status==0) {
                confirmBt.setClickable(true);
                confirmBt.setBackgroundResource(R.drawable.bg_bottom_right_clickable);
                confirmBt.setTextColor(mActivity.getResources().getColor(R.color.white));
            }
        }
    }

    public int getStatus() {
        return result;
    }

    public void setStatus(int status) {
        this.status = status;
        // Also sets result, so the preset counts as confirmed even if the user cancels.
        result=status;
        selectStatus(status);
    }
}
