/*
 * Builds the day cells of one month for a grid of seven columns and tracks which dates the user
 * has chosen. showMonth fixes the year, month, leading blanks and day count that getCount, getItem
 * and getView all read, so moving months changes only those four fields while mSelected survives.
 * select and setSelected keep mSelected sorted, which lets isSelected treat its first and last
 * entries as the ends of a range. Every change ends in notifyDataSetChanged so the grid redraws.
 */
package com.syvonex.wisdomforparents.ui.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One month as a grid of 7 columns, Sunday first, blank cells before the 1st. Tapped days are
 * selected: at most maxSel of them, a further tap starting over; tapping a selected day clears
 * it. Dates are "yyyy-MM-dd" strings, so they sort in date order.
 */
public class CalendarAdapter extends BaseAdapter {

    /** How days may be chosen. */
    public enum SelectCalendarMode {
        /** Any day, past or future. */
        FREE
    }

    private final Context mContext;
    /**
     * Sorted "yyyy-MM-dd" strings, never more than mMaxSel of them; getItem builds the same
     * format, so list lookups and string comparisons match cell dates.
     */
    private final List<String> mSelected = new ArrayList<>();
    private SelectCalendarMode mMode = SelectCalendarMode.FREE;
    private int mMaxSel = 1;
    private int mYear;
    private int mMonth;// 0-based
    private int mOffset;// blank cells before the 1st
    private int mDays;

    public CalendarAdapter(Context context) {
        mContext = context;
        Calendar c = Calendar.getInstance();
        showMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
    }

    public void setMaxSel(int maxSel) {
        // Values below 1 become 1; dates over the new limit are dropped from the latest end, e.g.
        // lowering the limit from 3 to 2 with [05, 09, 12] keeps [05, 09].
        mMaxSel = Math.max(1, maxSel);
        while (mSelected.size() > mMaxSel) {
            mSelected.remove(mSelected.size() - 1);
        }
        notifyDataSetChanged();
    }

    public void setCalendarMode(SelectCalendarMode mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    /** Shows the month (0-based) of the year; the selection is kept. */
    public void showMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time so only the date set below counts; Calendar is lenient,
        // so month 12 or -1 rolls into the next or previous year, which is what lets moveMonth
        // pass mMonth + delta unchecked.
        c.clear();
        c.set(year, month, 1);
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so a month starting on a Wednesday
        // gets 4 - 1 = 3 blank cells.
        mOffset = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        mDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        notifyDataSetChanged();
    }

    /** Moves by delta months. */
    public void moveMonth(int delta) {
        showMonth(mYear, mMonth + delta);
    }

    public String getTitle() {
        return mYear + "年" + (mMonth + 1) + "月";
    }

    /** Selects the day at position, or clears it if selected; blank cells do nothing. */
    public void select(int position) {
        String date = getItem(position);
        if (date == null) {
            return;
        }
        // A day already chosen is removed and nothing else happens; otherwise, once the limit is
        // reached, the old selection is wiped so the tap begins a new one. With maxSel 2 and [03,
        // 10], tapping 15 leaves [15].
        if (!mSelected.remove(date)) {
            if (mSelected.size() >= mMaxSel) {
                mSelected.clear();
            }
            mSelected.add(date);
        }
        Collections.sort(mSelected);
        notifyDataSetChanged();
    }

    public void setSelected(List<String> dates) {
        mSelected.clear();
        for (String d : dates) {
            // Nulls, empty strings and entries past mMaxSel are skipped; the rest are not checked
            // against the date format.
            if (d != null && d.length() > 0 && mSelected.size() < mMaxSel) {
                mSelected.add(d);
            }
        }
        Collections.sort(mSelected);
        notifyDataSetChanged();
    }

    /** The selected dates, earliest first. */
    public List<String> getSelected() {
        // A copy, so callers cannot change the selection without going through select or
        // setSelected.
        return new ArrayList<>(mSelected);
    }

    @Override
    public int getCount() {
        return mOffset + mDays;
    }

    /** The date of the cell, or null for a blank one. */
    @Override
    public String getItem(int position) {
        // With an offset of 3, position 3 is day 1 and positions 0 to 2 are blanks.
        int day = position - mOffset + 1;
        if (day < 1 || day > mDays) {
            return null;
        }
        return String.format(Locale.US, "%04d-%02d-%02d", mYear, mMonth + 1, day);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(mContext);
            cell.setGravity(Gravity.CENTER);
            // 40 dp in pixels, e.g. 120 px at density 3.
            int h = (int) (40 * mContext.getResources().getDisplayMetrics().density);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        }
        String date = getItem(position);
        cell.setText(date == null ? "" : String.valueOf(position - mOffset + 1));
        boolean on = date != null && isSelected(date);
        cell.setBackgroundColor(on ? 0xFF2E9E6B : Color.TRANSPARENT);
        cell.setTextColor(on ? Color.WHITE : 0xFF333333);
        return cell;
    }

    /** A chosen day, or a day between the first and last chosen ones. */
    private boolean isSelected(String date) {
        if (mSelected.isEmpty()) {
            return false;
        }
        // A range test, so with two chosen days every day between them is highlighted too; string
        // order equals date order because every field is zero-padded.
        return date.compareTo(mSelected.get(0)) >= 0 && date.compareTo(mSelected.get(mSelected.size() - 1)) <= 0;
    }
}
