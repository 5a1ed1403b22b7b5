/*
 * Lets a parent write a new leave request, or edit or delete an existing one, and then closes.
 * Started with no extras it is in create mode. When the intent carries a non-empty leaveId extra,
 * initView fills the dates and reason from the other extras and shows a delete button. The
 * calendar dialog writes the picked dates into the two date views and into the shared leavebean.
 * The header submit button adds the trimmed reason and posts the bean on the default EventBus as a
 * create or update action, with no network call here; only deletion talks to the server from this
 * screen.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.EventBusData;
import com.syvonex.wisdomforparents.model.bean.LeaveBean;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.widget.calendar.CalendarAdapter;
import com.syvonex.wisdomforparents.ui.widget.calendar.CalendarDialog;
import com.syvonex.wisdomforparents.utills.DateUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加请假条
 */

public class LeaveCreateActivity extends BaseActivity {
    private Context mContext;
    private ViewGroup mDateWraper;
    private ImageButton mSubmitAction;
    private CalendarDialog mCalendarDialog;
    private TextView mDataStart;

    private EditText mEditText;
    private TextView mDataEnd;
    private Button mBtnDelete;
    /**
     * Non-empty only in edit mode. It decides between update and create on submit, and it is the
     * id sent for deletion.
     */
    private String mLeaveId;

    /**
     * Holds the request being built. The dialog sets its start and end and the submit button sets
     * its reason. This same instance is handed out in the posted event, with no copy taken here.
     */
    private LeaveBean.DataEntity leavebean = new LeaveBean.DataEntity();

    public static void launch(Context context) {
        Intent intent = new Intent(context, LeaveCreateActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leavecreateactivity_layout);

        initTitle();
        initView();
        // Runs after initView has set the date area's click listener. That is fine because the
        // listener reads mCalendarDialog only when the area is tapped.
        intidateDiloag();


    }

    private void initView() {
        mContext = this;
        mDataStart = (TextView) findViewById(R.id.leave_data_icon);
        mDateWraper = (ViewGroup) findViewById(R.id.leave_data_wraper);
        mDataEnd = (TextView) findViewById(R.id.leave_data);
        mEditText = (EditText) findViewById(R.id.editText);
        mBtnDelete = (Button) findViewById(R.id.btn_delete);


        mDateWraper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarDialog.show();
            }
        });


        Intent intent = getIntent();
        mLeaveId = intent.getStringExtra("leaveId");
        if (!TextUtils.isEmpty(mLeaveId)) {

            String upEndTime = intent.getStringExtra("upEndTime");
            String upStartTime = intent.getStringExtra("upStartTime");
            // The bean keeps date-only strings in the yyyy-MM-dd pattern, while the extras also
            // carry a time part. If the user submits without reopening the calendar, these are the
            // dates sent back.
            leavebean.setStartTime(DateUtils.changeFormater(upStartTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
            leavebean.setEndTime(DateUtils.changeFormater(upEndTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
            String reason = intent.getStringExtra("reason");

            // The views show only month and day, so an upStartTime of 2016-04-26 00:00:00 appears
            // as 04月26日 with pattern MM月dd日.
            mDataStart.setText(DateUtils.changeFormater(upStartTime, "yyyy-MM-dd HH:mm:ss", "MM月dd日"));
            mDataEnd.setText(DateUtils.changeFormater(upEndTime, "yyyy-MM-dd HH:mm:ss", "MM月dd日"));
            mEditText.setText(reason);
            // Puts the cursor after the existing reason.
            mEditText.setSelection(reason.length());
            mBtnDelete.setVisibility(View.VISIBLE);
            mBtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delItem(mLeaveId);
                }
            });
        }
    }

    private void delItem(final String leaveId) {
        Map<String, String> map = new HashMap<>();
        map.put("id", leaveId);
        // The item is removed on the server first. The LEAVEDEL event with its id is posted, and
        // the screen closed, only from onSucceed. On failure the screen stays open with a toast so
        // the user can try again.
        VolleyManager.getInstance().postString(Constants.SERVER + Constants.delStudentLeaveInfo, map, "", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(LeaveCreateActivity.this, "网络信号不好请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String response) {
                EventBusData eventBusData = new EventBusData(EventBusData.EventAction.LEAVEDEL, leaveId);
                EventBus.getDefault().post(eventBusData);
                finish();
            }
        });


    }

    private void initTitle() {
        mSubmitAction = (ImageButton) findViewById(R.id.head_search_action);
        mSubmitAction.setImageResource(R.drawable.head_submit_action);
        mSubmitAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = mEditText.getText().toString().trim();
                // Checks run in order, so an empty trimmed reason is reported before missing
                // dates.
                if (TextUtils.isEmpty(reason)) {
                    Toast.makeText(mContext, "请添加请假事由", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mDataStart.getText().toString()) || TextUtils.isEmpty(mDataEnd.getText().toString())) {
                    Toast.makeText(mContext, "请添加请假日期", Toast.LENGTH_SHORT).show();
                } else {
                    leavebean.setReason(reason);

                    // Both branches post the same bean and close at once. The list screen that
                    // receives the event sends it to the server and reports any failure itself,
                    // because this activity is already finishing.
                    if (!TextUtils.isEmpty(mLeaveId)) {//更新
                        EventBusData eventBusData = new EventBusData(EventBusData.EventAction.LEAVEUPDATE, leavebean);
                        EventBus.getDefault().post(eventBusData);
                        finish();
                    } else {

                        EventBusData eventBusData = new EventBusData(EventBusData.EventAction.LEAVECREATE, leavebean);
                        EventBus.getDefault().post(eventBusData);
                        finish();
                    }


                }
            }
        });
        TextView title = (TextView) findViewById(R.id.head_text);
        title.setText("请假申请");

        findViewById(R.id.head_back_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    private void intidateDiloag() {
        mCalendarDialog = new CalendarDialog(this, null);
        // Allows at most two days to be picked in the calendar's FREE mode, giving a start and an
        // end.
        mCalendarDialog.calV.setMaxSel(2);
        mCalendarDialog.calV.setCalendarMode(CalendarAdapter.SelectCalendarMode.FREE);
        mCalendarDialog.setmSelectorListener(new CalendarDialog.SelectorListener() {
            @Override
            public void onSelector(String begindate, String enddate) {
                Log.i("yang", "begindate=" + begindate + " enddate=" + enddate);
                // A one-day pick shows the begin date in both views.
                if (begindate.equals(enddate)) {
                    mDataStart.setText(DateUtils.changeFormater(begindate, "yyyy-MM-dd", "MM月dd日"));
                    mDataEnd.setText(DateUtils.changeFormater(begindate, "yyyy-MM-dd", "MM月dd日"));

                } else {
                    mDataStart.setText(DateUtils.changeFormater(begindate, "yyyy-MM-dd", "MM月dd日"));
                    mDataEnd.setText(DateUtils.changeFormater(enddate, "yyyy-MM-dd", "MM月dd日"));
                }


                // Stored unchanged in the picker's yyyy-MM-dd form. The list screen later sends
                // these as beginTime and endTime.
                leavebean.setStartTime(begindate);
                leavebean.setEndTime(enddate);

            }

            @Override
            public void onSelector(String days) {

            }
        });


    }
}
