/*
 * Shows a screen for adding or editing a medicine reminder. onCreate wires the views, then
 * setViews reads the intent. Without an "id" it leaves an empty form; with one it fills name,
 * dose, dates and the "tipDetailTime" times. The chosen dates and times live in mBeginTime,
 * mEndTime and mTimes. These change only through setBeginTime, setEndTime, addTime and the
 * tap-to-remove handler, so the views always show them. submit validates the fields in order, then
 * posts to the add or update endpoint depending on whether an id exists.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.UpdatePassword;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.ClockNumberPicker;
import com.syvonex.wisdomforparents.utills.DisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 添加或修改带药提醒：药名、剂量、起止日期和每天的提醒时间。带 "id" 打开时是修改，其余附加数据
 * 预先填入。保存成功后以结果码 6 返回，列表据此重新加载。
 */
public class AddMedicineTipActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only after a "200" reply; leaving by back or after a failed save keeps the default
     * canceled result.
     */
    private static final int RESULT_SAVED = 6;

    private EditText editText_medicineName;
    private EditText editText_dose;
    private TextView textView_beginTime;
    private TextView textView_endTime;
    private LinearLayout linearLayout_times;
    private TextView textView_submit;
    private String mId;// 修改时的提醒id
    /**
     * Never null, because the setters turn null into "". showDatePicker and submit depend on that
     * when they call length and isEmpty.
     */
    private String mBeginTime = "";// yyyy-MM-dd
    private String mEndTime = "";
    /**
     * Zero-padded HH:mm strings, so sorting them as text gives time order ("08:05" before
     * "18:00"); addTime keeps out duplicates.
     */
    private final List<String> mTimes = new ArrayList<>();// HH:mm，按时间排序

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medicine_tip);
        initViews();
        setViews();
    }

    private void initViews() {
        findViewById(R.id.head_back_action).setOnClickListener(this);
        textView_submit = (TextView) findViewById(R.id.textView_submit);
        textView_submit.setText("保存");
        textView_submit.setOnClickListener(this);
        editText_medicineName = (EditText) findViewById(R.id.editText_medicineName);
        editText_dose = (EditText) findViewById(R.id.editText_dose);
        textView_beginTime = (TextView) findViewById(R.id.textView_beginTime);
        textView_beginTime.setOnClickListener(this);
        textView_endTime = (TextView) findViewById(R.id.textView_endTime);
        textView_endTime.setOnClickListener(this);
        linearLayout_times = (LinearLayout) findViewById(R.id.linearLayout_times);
        findViewById(R.id.textView_addTime).setOnClickListener(this);
    }

    private void setViews() {
        // A missing or empty id means add mode; the early return leaves every field blank.
        mId = getIntent().getStringExtra("id");
        TextView head_text = (TextView) findViewById(R.id.head_text);
        if (TextUtils.isEmpty(mId)) {
            head_text.setText("添加带药提醒");
            return;
        }
        head_text.setText("修改带药提醒");
        editText_medicineName.setText(getIntent().getStringExtra("medicineName"));
        editText_dose.setText(getIntent().getStringExtra("dose"));
        // Dates from the intent must already be yyyy-MM-dd, because the picker splits on "-" and
        // submit compares them as text.
        setBeginTime(getIntent().getStringExtra("beginTime"));
        setEndTime(getIntent().getStringExtra("endTime"));
        String[] times = getIntent().getStringArrayExtra("tipDetailTime");
        if (times != null) {
            // Each time goes through addTime, so blank or repeated entries in the extra are
            // dropped and the rest sorted.
            for (String t : times) {
                addTime(t);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_action:
                finish();
                break;
            case R.id.textView_submit:
                submit();
                break;
            case R.id.textView_beginTime:
                showDatePicker(true);
                break;
            case R.id.textView_endTime:
                showDatePicker(false);
                break;
            case R.id.textView_addTime:
                showTimePicker();
                break;
        }
    }

    private void setBeginTime(String date) {
        mBeginTime = date == null ? "" : date;
        textView_beginTime.setText(mBeginTime);
    }

    private void setEndTime(String date) {
        mEndTime = date == null ? "" : date;
        textView_endTime.setText(mEndTime);
    }

    /** A date picker opening on the field's date, or today. */
    private void showDatePicker(final boolean begin) {
        Calendar c = Calendar.getInstance();
        // An empty field opens on the other field's date, so picking the end date right after the
        // begin date starts from the begin date.
        String current = begin ? mBeginTime : mEndTime;
        if (current.length() == 0) {
            current = begin ? mEndTime : mBeginTime;
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // If both fields are empty, parseInt("") throws and the picker opens on today. A malformed
        // value falls back the same way from the part that fails, so a value holding only a year
        // keeps that year but uses today's month and day. The stored month is 1-based, while
        // DatePicker wants 0-based, hence the minus one.
        try {
            String[] parts = current.split("-");
            year = Integer.parseInt(parts[0]);
            month = Integer.parseInt(parts[1]) - 1;
            day = Integer.parseInt(parts[2]);
        } catch (RuntimeException e) {
            // no date yet: today
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                // m is 0-based, so March 5 arrives as m = 2, d = 5 and becomes "-03-05". The zero
                // padding keeps submit's text comparison in date order.
                String date = String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d);
                if (begin) {
                    setBeginTime(date);
                } else {
                    setEndTime(date);
                }
            }
        }, year, month, day).show();
    }

    /** Hour and minute wheels; confirm adds the time. */
    private void showTimePicker() {
        final Dialog dialog = new Dialog(this, R.style.no_title_dialog);
        dialog.setContentView(R.layout.dialog_clock);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        // The width is 0.8 times DisplayUtils.getScreenWH(this)[0], truncated to int, so 1080
        // gives 864.
        dialog.getWindow().setLayout((int) (DisplayUtils.getScreenWH(this)[0] * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final ClockNumberPicker hour = (ClockNumberPicker) dialog.findViewById(R.id.picker_hour);
        final ClockNumberPicker minute = (ClockNumberPicker) dialog.findViewById(R.id.picker_minute);
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            hours[i] = String.format(Locale.US, "%02d", i);
        }
        // Twelve minute steps of five minutes each; the wheel value is an index, not a minute.
        String[] minutes = new String[12];
        for (int i = 0; i < 12; i++) {
            minutes[i] = String.format(Locale.US, "%02d", i * 5);
        }
        hour.setMinValue(0);
        hour.setMaxValue(23);
        hour.setDisplayedValues(hours);
        hour.setValue(8);
        minute.setMinValue(0);
        minute.setMaxValue(11);
        minute.setDisplayedValues(minutes);
        minute.setValue(0);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minute wheel returns an index, so it is multiplied by 5: hour 8 with index 7
                // gives "08:35".
                addTime(String.format(Locale.US, "%02d:%02d", hour.getValue(), minute.getValue() * 5));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** Adds a time once, keeps them in order, and redraws; tapping a time removes it. */
    private void addTime(String time) {
        // Trimmed before the duplicate check, so " 08:00" from an extra matches an existing
        // "08:00"; null or blank adds nothing.
        if (time == null || time.trim().length() == 0 || mTimes.contains(time.trim())) {
            return;
        }
        mTimes.add(time.trim());
        Collections.sort(mTimes);
        showTimes();
    }

    private void showTimes() {
        // Rebuilds every row from mTimes, so the list matches it after each add or removal.
        linearLayout_times.removeAllViews();
        for (final String time : mTimes) {
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_medicine_time, linearLayout_times, false);
            item.setText(time + "  ×");
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row's listener captures its own string. Since mTimes holds no
                    // duplicates, removing by value drops exactly this time.
                    mTimes.remove(time);
                    showTimes();
                }
            });
            linearLayout_times.addView(item);
        }
    }

    /**
     * The checks run in order and stop at the first failure with a toast: name, dose, both dates,
     * date order, then at least one time.
     */
    private void submit() {
        String name = editText_medicineName.getText().toString().trim();
        String dose = editText_dose.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, "请填写药品名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (dose.isEmpty()) {
            Toast.makeText(this, "请填写用药剂量", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mBeginTime.isEmpty() || mEndTime.isEmpty()) {
            Toast.makeText(this, "请选择用药日期", Toast.LENGTH_SHORT).show();
            return;
        }
        // Compares yyyy-MM-dd text, where zero padding makes string order match date order. Equal
        // dates pass, so a one-day course is allowed.
        if (mEndTime.compareTo(mBeginTime) < 0) {
            Toast.makeText(this, "结束日期不能早于开始日期", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mTimes.isEmpty()) {
            Toast.makeText(this, "请添加提醒时间", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Requires Constants to already hold the current student entity; its stuId names the child
        // the reminder belongs to.
        map.put("stuId", Constants.getmStuListEntity().getStuId());
        map.put("medicineName", name);
        map.put("dose", dose);
        map.put("beginTime", mBeginTime);
        map.put("endTime", mEndTime);
        // The times go as one comma-joined string in sorted order, such as "08:00,12:30,18:00".
        map.put("tipDetailTime", TextUtils.join(",", mTimes));
        String url = Constants.ADDMEDICINETIP;
        // An id switches to the update endpoint and is sent in the form; without one a new
        // reminder is created.
        if (!TextUtils.isEmpty(mId)) {
            url = Constants.UPDATEMEDICINETIP;
            map.put("id", mId);
        }
        // Disabled until the reply or the error arrives, so repeated taps don't post the same
        // reminder twice.
        textView_submit.setClickable(false);
        VolleyManager.getInstance().postString(Constants.SERVER + url, map, "savemedicinetip", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                textView_submit.setClickable(true);
                Toast.makeText(AddMedicineTipActivity.this, "保存失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String response) {
                textView_submit.setClickable(true);
                UpdatePassword result = new Gson().fromJson(response, UpdatePassword.class);
                // Any code other than "200" shows the server's msg and keeps the screen open for
                // another try.
                if ("200".equals(result.getCode())) {
                    Toast.makeText(AddMedicineTipActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_SAVED);
                    finish();
                } else {
                    Toast.makeText(AddMedicineTipActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
