/*
 * Wraps a CalendarAdapter in a dialog sized to 90% of the screen width and wires its buttons. Grid
 * taps go to calV.select, and the arrow buttons call moveMonth and then refresh the title, since
 * the adapter does not update it. Confirm reads the sorted selection from calV and reports its
 * ends and span to the listener. A listener set with setmSelectorListener must be in place before
 * confirm, or the choice is dropped.
 */
package com.syvonex.wisdomforparents.ui.widget.calendar;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.utills.DisplayUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A month calendar in a dialog: pick days with calV, page months with the arrows, and confirm.
 * The listener gets the first and last chosen day ("yyyy-MM-dd", the same day twice for one), then
 * the number of days they span.
 */
public class CalendarDialog extends Dialog {

    public interface SelectorListener {
        void onSelector(String begindate, String enddate);

        void onSelector(String days);
    }

    public CalendarAdapter calV;
    private SelectorListener mSelectorListener;
    private TextView mTitle;

    /**
     * selectedDates: days to show chosen at first ("yyyy-MM-dd"), or null for none.
     */
    public CalendarDialog(Context context, String[] selectedDates) {
        super(context, R.style.no_title_dialog);
        // Must come before the findViewById calls below, which look the views up in this layout.
        setContentView(R.layout.dialog_calendar);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        getWindow().setLayout((int) (DisplayUtils.getScreenWH(context)[0] * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

        calV = new CalendarAdapter(context);
        // Passed through setSelected, so only as many dates as the adapter's limit, which starts
        // at 1, are kept.
        if (selectedDates != null) {
            calV.setSelected(Arrays.asList(selectedDates));
        }
        GridView grid = (GridView) findViewById(R.id.calendar_grid);
        grid.setAdapter(calV);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                calV.select(position);
            }
        });
        mTitle = (TextView) findViewById(R.id.calendar_title);
        mTitle.setText(calV.getTitle());
        findViewById(R.id.calendar_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calV.moveMonth(-1);
                mTitle.setText(calV.getTitle());
            }
        });
        findViewById(R.id.calendar_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calV.moveMonth(1);
                mTitle.setText(calV.getTitle());
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    public void setmSelectorListener(SelectorListener listener) {
        mSelectorListener = listener;
    }

    private void confirm() {
        List<String> selected = calV.getSelected();
        // An empty selection keeps the dialog open and only shows a toast.
        if (selected.isEmpty()) {
            Toast.makeText(getContext(), "请选择日期", Toast.LENGTH_SHORT).show();
            return;
        }
        String begin = selected.get(0);
        String end = selected.get(selected.size() - 1);
        dismiss();
        if (mSelectorListener != null) {
            mSelectorListener.onSelector(begin, end);
            // The count includes both ends: 2024-03-01 to 2024-03-03 gives 2 + 1 = "3", and a
            // single day gives "1".
            mSelectorListener.onSelector(String.valueOf(daysBetween(begin, end) + 1));
        }
    }

    private static long daysBetween(String begin, String end) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            // Dates parse at midnight in the default time zone, so a span crossing a
            // daylight-saving change can be an hour off a whole number of days; rounding the day
            // fraction restores it, e.g. 47 h / 24 h = 1.96 becomes 2.
            return Math.round((f.parse(end).getTime() - f.parse(begin).getTime()) / 86400000d);
        } catch (ParseException e) {
            // An unparseable date counts as 0, so the listener then gets "1".
            return 0;
        }
    }
}
