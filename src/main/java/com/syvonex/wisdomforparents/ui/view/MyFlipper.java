/*
 * Keeps a ViewFlipper of pictures and a RadioGroup of dots in step. downloadImage rebuilds both
 * from scratch, with one full-size cropped ImageView and one unclickable dot per picture, and
 * BitmapUtils loads each picture from its url. showNext and showPrevious move the flipper and then
 * check the dot at the same position, so the checked dot always follows the displayed child.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.lidroid.xutils.BitmapUtils;
import com.syvonex.wisdomforparents.model.bean.FlipImage;

/**
 * 轮播图：每张图片一个ImageView，RadioGroup中每张一个圆点，圆点跟随当前显示的图片
 */
public class MyFlipper {

    private Context mContext;
    private ViewFlipper mViewFlipper;
    private RadioGroup mRadioGroup;
    private BitmapUtils mBitmapUtils;

    public MyFlipper(Context context, ViewFlipper viewFlipper, RadioGroup radioGroup) {
        mContext = context;
        mViewFlipper = viewFlipper;
        mRadioGroup = radioGroup;
        mBitmapUtils = new BitmapUtils(context);
    }

    /** Replaces the pictures with these, in their data order, and shows the first. */
    public void downloadImage(FlipImage[] flipImages) {
        mViewFlipper.removeAllViews();
        mRadioGroup.removeAllViews();
        // An empty array leaves both views empty, and checkDot then checks nothing.
        for (FlipImage flipImage : flipImages) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mViewFlipper.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mBitmapUtils.display(imageView, flipImage.imgUrl);
            RadioButton dot = new RadioButton(mContext);
            dot.setClickable(false);
            // The dot id is the picture's index plus one, so index 0 gives id 1; checkDot finds
            // the dot by position, not by this id.
            dot.setId(flipImage.index + 1);
            mRadioGroup.addView(dot);
        }
        checkDot();
    }

    public void showNext() {
        // With no pictures the flipper is left alone, so checkDot is never asked for a dot that
        // does not exist.
        if (mViewFlipper.getChildCount() > 0) {
            mViewFlipper.showNext();
            checkDot();
        }
    }

    public void showPrevious() {
        if (mViewFlipper.getChildCount() > 0) {
            mViewFlipper.showPrevious();
            checkDot();
        }
    }

    private void checkDot() {
        if (mRadioGroup.getChildCount() > 0) {
            mRadioGroup.check(mRadioGroup.getChildAt(mViewFlipper.getDisplayedChild()).getId());
        }
    }
}
