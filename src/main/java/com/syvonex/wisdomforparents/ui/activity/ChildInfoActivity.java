/*
 * Shows a child's profile from the student info cached in Constants and lets the parent edit
 * gender, enrollment status, birthday and class, then submit those edits to the server. onCreate
 * builds the views and starts an asynchronous fetch of the school's class list, which is stored in
 * mData for the class picker. It then fills the screen through showData, which also seeds
 * mYear/mMonth/mDate for the date picker and the birthday check. The pickers write back into the
 * gender, status, birthday and classId fields through onDismiss, onDateSet and the class dialog's
 * confirm callback, and saveData sends those fields. Leaving by the back key, by the header back
 * button or after a successful save always returns RESULT_OK with "changed" set to true.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.AllClassBean;
import com.syvonex.wisdomforparents.model.bean.StudentInfo;
import com.syvonex.wisdomforparents.model.bean.UpdatePassword;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.GenderDialog;
import com.syvonex.wisdomforparents.ui.view.ListViewRadioDialog1;
import com.syvonex.wisdomforparents.ui.view.StatusDialog;
import com.syvonex.wisdomforparents.utills.SPUtills;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildInfoActivity extends BaseActivity implements View.OnClickListener,
        DialogInterface.OnDismissListener, DatePickerDialog.OnDateSetListener {

    /**
     * Request code for the avatar screen; onActivityResult only refreshes the head image when this
     * code comes back.
     */
    private static int result_infoChanged = 1;
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    /**
     * Enrollment status code, where 0 means not attending kindergarten; it is sent as stuStatus on
     * save.
     */
    private int status;
    private TextView textView_head_text;
    private TextView textView_username;
    private TextView textView_age;
    private TextView textView_gender;
    private TextView textView_birthday;
    private TextView textView_status;
    private TextView textView_class;
    private ImageView imageView_userhead;
    private Dialog mProgressDialog;
    /**
     * mYear, mMonth and mDate hold the picker's date with a 1-based month, unlike Calendar and
     * DatePickerDialog; they stay 0 until showData seeds them.
     */
    private int mYear = 0;
    private int mMonth = 0;
    private int mDate = 0;
    /**
     * Birthday text as year-month-day; it is empty when unset, and after picking it is unpadded,
     * so month 3 day 7 gives "year-3-7".
     */
    private String birthday;
    private int gender; //0男1女;


    private BitmapUtils mBitmapUtils;
    private StudentInfo entity;
    private DatePickerDialog mDatePickerDialog;
    private StatusDialog mStatusDialog;
    private GenderDialog mGenderDialog;
    /**
     * Selected class id, initialised from the student info and replaced when the class dialog is
     * confirmed; it is sent as classId on save.
     */
    public String classId;
    /**
     * Class list from the server; it stays null until the query returns code 200, and until then
     * tapping the class field does nothing.
     */
    private List<AllClassBean.DataEntity> mData;
    /**
     * Position of the current class in mData; if no entry matches, it keeps its previous value,
     * which starts at 0.
     */
    int index = 0;

    /**
     * initViews must run before showData because showData writes into the views, and entity must
     * be read first because showData dereferences it; initData only starts a request, so its list
     * arrives later.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_info);
        initViews();
        initData();
        entity = Constants.getStudentInfo();
        classId = entity.getData().getClsId();
        showData();

    }

    private void initData() {
        Map<String, String> mMap = new HashMap<>();
        // schoolId comes from shared preferences and defaults to an empty string.
        mMap.put("schoolId", (String) SPUtills.get(ChildInfoActivity.this, "schoolId", ""));
        mVolleyManager.postString(Constants.SERVER + "/app/queryClass_app.kq", mMap, "queryTeacherInfo_app.kq",
                new NetResult<String>() {
                    @Override
                    public void onFailure(VolleyError error) {

                        // On failure only a toast is shown, so mData stays null and the class
                        // picker stays unavailable.
                        Toast.makeText(ChildInfoActivity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT)
                                .show();

                    }

                    @Override
                    public void onSucceed(String response) {
                        Gson gson = new Gson();

                        AllClassBean allClass = gson.fromJson(response, AllClassBean.class);
                        // The code stays -1 when it is missing or non-numeric; only 200 stores the
                        // list, and any other code is ignored silently.
                        int code = -1;
                        try {
                            code = Integer.parseInt(allClass.getCode());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        switch (code) {
                            case 200:
                                setInfo(allClass);
                                break;
                        }
                    }
                });
    }

    private void setInfo(AllClassBean allClass) {
        mData = allClass.getData();//班级列表
    }

    /**
     * Finds the entry whose id equals classId so the dialog opens with the current class
     * preselected.
     */
    private void showRadioDialog() {
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                AllClassBean.DataEntity dataEntity = mData.get(i);
                if (dataEntity.getId().equals(classId)) {
                    index = i;
                }
            }
            ListViewRadioDialog1 radioDialog = new ListViewRadioDialog1(
                    ChildInfoActivity.this, mData);
            radioDialog.setSelIndex(index);
            radioDialog.setOnConfirmLisetener(new ListViewRadioDialog1.OnConfirmListener() {
                @Override
                public void onConfirm(String id, String name) {
                    // Confirming only changes the local selection and label; nothing reaches the
                    // server until submit.
                    classId = id;
                    textView_class.setText(name);
                }

                @Override
                public void onCancel() {
                }
            });
            radioDialog.show();
        }
    }

    private void initViews() {
        textView_head_text = (TextView) findViewById(R.id.head_text);
        textView_head_text.setText("幼儿基本信息");

        findViewById(R.id.head_back_action).setOnClickListener(this);
        findViewById(R.id.textView_submit).setOnClickListener(this);
        textView_username = (TextView) findViewById(R.id.textView_username);
        textView_age = (TextView) findViewById(R.id.textView_age);
        textView_gender = (TextView) findViewById(R.id.textView_gender);
        textView_gender.setOnClickListener(this);
        textView_birthday = (TextView) findViewById(R.id.textView_birthday);
        textView_birthday.setOnClickListener(this);
        textView_status = (TextView) findViewById(R.id.textView_status);
        textView_status.setOnClickListener(this);
        textView_class = (TextView) findViewById(R.id.textView_class);
        textView_class.setOnClickListener(this);
        imageView_userhead = (ImageView) findViewById(R.id.imageView_userhead);
        imageView_userhead.setOnClickListener(this);

        mBitmapUtils = new BitmapUtils(this);
        // Non-cancelable loading dialog shown while saving and dismissed in both save callbacks.
        mProgressDialog = new Dialog(this, R.style.HollowDialog);
        mProgressDialog.setContentView(R.layout.loadingdialog);
        mProgressDialog.setCancelable(false);
    }

    /**
     * Copies gender, status and birthday into fields first, because calcAge, getGender and
     * getStatus read those fields rather than the entity.
     */
    private void showData() {
        gender = entity.getData().getGender();
        status = entity.getData().getStuStatus();
        birthday = entity.getData().getBirthdate();


        textView_username.setText(entity.getData().getStuName());
        textView_class.setText(entity.getData().getClsName());
        textView_age.setText(calcAge());
        textView_gender.setText(getGender());
        textView_status.setText(getStatus());
        // With no birthday the picker defaults to today; otherwise the text is split on "-" to
        // seed it, and if there are fewer than three parts or a part is non-numeric it also falls
        // back to today.
        if (birthday.isEmpty()) {
            textView_birthday.setText("未填写生日");
            getToday();
        } else {
            textView_birthday.setText(birthday);
            try {
                String[] dateArray = birthday.split("-");
                mYear = Integer.parseInt(dateArray[0]);
                mMonth = Integer.parseInt(dateArray[1]);
                mDate = Integer.parseInt(dateArray[2]);
            } catch (Exception e) {
                getToday();
            }
        }
        updateHead();
    }

    private void getToday() {
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        // Adds 1 because Calendar.MONTH is 0-based, which keeps mMonth 1-based.
        mMonth = c.get(Calendar.MONTH) + 1;
        mDate = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Any non-zero status is shown as attending.
     */
    private String getStatus() {
//    入学状态：0：未上幼儿园；1：上
        return (status == 0 ? "未上幼儿园" : "上幼儿园");
    }

    /**
     * Values other than 0 or 1 are shown as not set.
     */
    private String getGender() {
        // 0:男，1；女
        return (gender == 0 ? "男" : (gender == 1 ? "女" : "未设置"));
    }

    /**
     * Builds "X岁Y个月Z天", the time since birth, and returns the not-filled text when the birthday is
     * empty or fails to parse. When the current day is before the birth day, it borrows one month
     * and adds the length of the current month to the days.
     */
    private String calcAge() {
        String re = "未填写生日";
        if (!birthday.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar current = Calendar.getInstance();
            Calendar birth = Calendar.getInstance();
            try {
                birth.setTime(sdf.parse(birthday));
                int byear = birth.get(Calendar.YEAR);
                int bmonth = birth.get(Calendar.MONTH);
                int bdate = birth.get(Calendar.DAY_OF_MONTH);

                current.setTime(new Date());
                int cyear = current.get(Calendar.YEAR);
                int cmonth = current.get(Calendar.MONTH);
                int cdate = current.get(Calendar.DAY_OF_MONTH);


                // Length of the current month, used as the number of days borrowed.
                int maxDays = current
                        .getActualMaximum(Calendar.DAY_OF_MONTH);
                int xyear;
                int xmonth;
                int xdate;
                // The birth month has already passed this year, so the year difference is exact
                // and only the days may need a borrowed month.
                if (cmonth > bmonth) {
                    xyear = cyear - byear;
                    if (cdate >= bdate) {
                        xmonth = cmonth - bmonth;
                        xdate = cdate - bdate;
                    } else {
                        xmonth = cmonth - bmonth - 1;
                        xdate = cdate - bdate + maxDays;
                    }
                } else if (cmonth == bmonth && cdate >= bdate) {
                    xyear = cyear - byear;
                    xmonth = cmonth - bmonth;
                    xdate = cdate - bdate;

                } else {
                    // The birthday has not come yet this year. Example: birth month index 4, day
                    // 20, and current month index 2, day 10; the year drops by 1, xmonth = 2-4+12
                    // = 10, and since 10 < 20, xmonth becomes 9 and xdate = 10-20+31 = 21 in a
                    // 31-day month.
                    xyear = cyear - byear - 1;//减一，再算xmonth
                    xmonth = cmonth - bmonth + 12;
                    if (cdate >= bdate) {
                        xdate = cdate - bdate;
                    } else {
                        xmonth--;
                        xdate = cdate - bdate + maxDays;//算xdate
                    }

                }
                re = xyear + "岁" + xmonth + "个月" + xdate + "天";
            } catch (ParseException e) {

                e.printStackTrace();
            }
        }
        return re;
    }

    @Override
    public void onClick(View v) {
        // The intent is only used by the avatar case.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.imageView_userhead:
                intent.setClass(ChildInfoActivity.this, AvatarPickingActivity.class);
                intent.putExtra("action", 9);
                startActivityForResult(intent, result_infoChanged);
                //跳转拍照选择图片
//                头像，单击头像，调出修改头像
                break;
            case R.id.textView_gender:
                showGenderPicker();
                break;
            case R.id.textView_birthday:
                showDatePicker();
                break;
            case R.id.textView_class:
                showRadioDialog();
                break;
            case R.id.textView_status:
                showStatusPicker();
                break;
            case R.id.head_back_action:
                finishWithResult();
                break;
            case R.id.textView_submit:
                saveData();
                break;
            default:
                break;
        }
    }

    /**
     * A future birthday is rejected before any network call; otherwise stuId from the selected
     * student entry is sent with the edited fields.
     */
    private void saveData() {
        if (!isBirthLegal()) {
            Toast.makeText(ChildInfoActivity.this, "生日日期不能超过今天", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        mProgressDialog.show();
        Map<String, String> mMap = new HashMap<>();
        mMap.put("stuId", Constants.getmStuListEntity().getStuId());
        mMap.put("birthdate", birthday);
        mMap.put("stuStatus", String.valueOf(status));
        mMap.put("gender", String.valueOf(gender));
        mMap.put("classId", classId);
        mVolleyManager.getString(
                Constants.SERVER + "app/setBirthdateStatus_parent_app.kq",
                mMap, "setBirthdateStatus_parent_app.kq",
                new NetResult<String>() {

                    @Override
                    public void onFailure(VolleyError error) {
                        mProgressDialog.dismiss();
                        Toast.makeText(ChildInfoActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSucceed(String response) {
                        mProgressDialog.dismiss();
                        Gson gson = new Gson();
                        UpdatePassword updateResult = gson.fromJson(response,
                                UpdatePassword.class);
                        // -1 covers an unparseable code. The listed error codes show the server
                        // message, 200 confirms and closes the screen, and any other code gives no
                        // feedback while the loading dialog is already dismissed.
                        int code = -1;
                        try {
                            code = Integer.parseInt(updateResult.getCode());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        switch (code) {
                            case -1:
                            case 404:
                            case 417:
                            case 500:
                            case 503:
                            case 504:
                                Toast.makeText(ChildInfoActivity.this,
                                        updateResult.getMsg(), Toast.LENGTH_SHORT).show();
                                break;
                            case 200:
                                Toast.makeText(ChildInfoActivity.this, "已保存修改",
                                        Toast.LENGTH_SHORT).show();
                                finishWithResult();
                                break;
                        }
                    }
                });
    }

    /**
     * Reports "changed" as true whether or not anything was saved, so the caller refreshes on
     * every exit.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("changed", true);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * The dialog is created once and reused; each reuse reloads the current status, and the chosen
     * value is read back in onDismiss.
     */
    private void showStatusPicker() {
        if (mStatusDialog == null) {
            mStatusDialog = new StatusDialog(this, status);
            mStatusDialog.setOnDismissListener(this);
        } else {
            mStatusDialog.setStatus(status);
        }
        mStatusDialog.show();
    }

    private void showGenderPicker() {
        if (mGenderDialog == null) {
            mGenderDialog = new GenderDialog(this, gender);
            mGenderDialog.setOnDismissListener(this);
        } else {
            mGenderDialog.setGender(gender);
        }
        mGenderDialog.show();
    }

    /**
     * A new dialog is built each time so it opens on the latest mYear/mMonth/mDate.
     */
    private void showDatePicker() {
        // DatePickerDialog expects a 0-based month
        mDatePickerDialog = new DatePickerDialog(this, this, mYear, mMonth - 1, mDate);
        mDatePickerDialog.show();
    }

    /**
     * Dialogs are told apart by identity, and whatever value the dialog holds when it is dismissed
     * is applied and shown.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == mGenderDialog) {
            gender = mGenderDialog.getGender();
            textView_gender.setText(getGender());
        } else if (dialog == mStatusDialog) {
            status = mStatusDialog.getStatus();
            textView_status.setText(getStatus());
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        // Converts the picker's 0-based month back to 1-based, then rebuilds the birthday text and
        // recomputes the age at once.
        mMonth = monthOfYear + 1;
        mDate = dayOfMonth;
        birthday = mYear + "-" + mMonth + "-" + mDate;
        textView_birthday.setText(birthday);
        textView_age.setText(calcAge());
    }

    /**
     * Both dates are built with the same Date constructor and the same offsets, so comparing them
     * is consistent. Both fall at midnight, so a birthday of today passes.
     */
    private boolean isBirthLegal() {
        Calendar c = Calendar.getInstance();
        Date setDate = new Date(mYear, mMonth - 1, mDate);
        Date nowDate = new Date(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return setDate.getTime() <= nowDate.getTime();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the avatar screen finishes without setting a result intent.
        if (data != null && requestCode == result_infoChanged) {
            if (data.getBooleanExtra("changed", false)) {
                Map<String, String> mMap = new HashMap<>();
                mMap.put("stuId", Constants.getmStuListEntity().getStuId());
                mVolleyManager.getString(
                        Constants.SERVER + "app/queryStudentInfoByid_app.kq",
                        mMap, "queryStudentInfoByid_app.kq",
                        new NetResult<String>() {

                            @Override
                            public void onFailure(VolleyError error) {

                            }

                            @Override
                            public void onSucceed(String response) {
                                Gson gson = new Gson();
                                StudentInfo result = gson.fromJson(response,
                                        StudentInfo.class);
                                int code = -1;
                                try {
                                    code = Integer.parseInt(result.getCode());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                switch (code) {
                                    case 200:
                                        // Only the head image URL is copied into the cached
                                        // student info; a failure leaves the old image in place.
                                        Constants.getStudentInfo().getData().setHeadImgUrl(result.getData().getHeadImgUrl());
                                        updateHead();
                                }
                            }
                        });
            }
        }
    }

    /**
     * The stored URL is relative and is prefixed with Constants.SERVER; a null or empty URL shows
     * the app logo instead.
     */
    private void updateHead() {
        String imgUrl = Constants.getStudentInfo().getData().getHeadImgUrl();
        if (imgUrl == null || imgUrl.length() == 0) {
            imageView_userhead.setImageResource(R.drawable.applogo);
        } else {
            mBitmapUtils.display(imageView_userhead, Constants.SERVER + imgUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set here, and super then handles the back key as usual, which finishes
            // the activity with that result.
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }
}
