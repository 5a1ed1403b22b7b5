/*
 * A NumberPicker that uses reflection on the platform class's private fields to set the number of
 * wheel items to 5 and make the selection divider transparent. Each constructor runs both
 * reflection helpers after super. Every child added through addView that is an EditText is given
 * the primary colour. Descendant focus is always blocked, so the inner EditText cannot take focus.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.syvonex.wisdomforparents.R;

import java.lang.reflect.Field;

public class ClockNumberPicker extends NumberPicker {
    public ClockNumberPicker(Context context) {
        super(context);
        setNumberPickerDividerColor(this);
        setShowCount(this);
    }

    public ClockNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumberPickerDividerColor(this);
        setShowCount(this);

    }

    /**
     * 设置默认显示的个数。
     */
    private void setShowCount(NumberPicker numberPicker) {
        // Searches by name among the fields NumberPicker declares. If no field matches, nothing
        // changes. An access failure is printed, not thrown.
        Field[] fields = NumberPicker.class.getDeclaredFields();
        for (Field field : fields) {
            if (field.getName().equals("SELECTOR_WHEEL_ITEM_COUNT")) {
                field.setAccessible(true);
                try {
                    field.set(numberPicker, 5);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }

        }
    }

    public ClockNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNumberPickerDividerColor(this);
        setShowCount(this);
    }

    /**
     * Colours each single-argument child added here if it is an EditText.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        changeTextColor(child);
    }

    /**
     * Same colouring for children added with an index and layout params.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        changeTextColor(child);
    }

    private void changeTextColor(View view) {
        if (view instanceof EditText) {
            ((EditText) view).setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Any requested mode is replaced with FOCUS_BLOCK_DESCENDANTS, so callers cannot re-enable
     * focus on the inner EditText.
     */
    @Override
    public void setDescendantFocusability(int focusability) {
        super.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    private void setNumberPickerDividerColor(NumberPicker picker) {
        // Matches the divider drawable field by name and stops after the first hit. The picker
        // keeps its default divider if the field is absent.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    // A fully transparent drawable hides the selection divider lines.
                    pf.set(picker, new ColorDrawable(Color.TRANSPARENT));
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
