/*
 * Lets the user pick a class name in two steps and hands it back to the calling screen. On
 * creation, one request fetches the subjects and keeps the pk of the entry whose name matches a
 * fixed subject name. A second request then loads that subject's terms. Confirming a term in the
 * first radio dialog sets the term label and requests that term's class names, of which only odd
 * positions are offered in the second dialog. Submit returns the chosen class pk and a combined
 * label with result code 7.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.ClassNameBean;
import com.syvonex.wisdomforparents.model.bean.SubjectBean;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.ListViewRadioDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectClassNameActivity extends BaseActivity implements View.OnClickListener,
        DialogInterface.OnDismissListener {

    private RelativeLayout mHead_back_action;
    private RelativeLayout mRl_team;
    private RelativeLayout mRl_class_name;
    /**
     * Full class-name list of the last confirmed term; null until the first successful class-name
     * response, and the class row uses that null to tell whether a term was picked.
     */
    private ArrayList<ClassNameBean> mClassNameList;
    /**
     * Odd-position subset of mClassNameList shown in the class dialog; created empty and only
     * cleared and refilled, never replaced.
     */
    private ArrayList<ClassNameBean> mCopyNameList = new ArrayList<>();
    private Gson mGson;
    private VolleyManager mVolleyManager;
    /**
     * Stays null when no subject matches or the subject request fails, and both later requests
     * check it first.
     */
    private String mSubjectId;
    /**
     * Null until the term request succeeds, so until then tapping the term row does nothing.
     */
    private ArrayList<ClassNameBean> mTeamList;
    private TextView mTv_class_name;
    private TextView mTv_teachcategorys;
    /**
     * Both dialogs are built on first use and then reused with new data, so their confirm
     * listeners are attached only once.
     */
    ListViewRadioDialog mRelationTeamDialog;
    ListViewRadioDialog mRelationclassDialog;
    /**
     * Empty or null means no class is chosen, which blocks submit.
     */
    private String mClassNameId;
    private FrameLayout mFl_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_class_name);
        // Views must be bound before initListener attaches clicks; initData only starts requests
        // whose results arrive later through callbacks.
        initVeiw();
        initData();
        initListener();
    }

    private void initVeiw() {
        mRl_team = (RelativeLayout) findViewById(R.id.rl_team);
        mRl_class_name = (RelativeLayout) findViewById(R.id.rl_class_name);
        mHead_back_action = (RelativeLayout) findViewById(R.id.head_back_action);
        mTv_class_name = (TextView) findViewById(R.id.tv_class_name);
        mTv_teachcategorys = (TextView) findViewById(R.id.tv_teachcategorys);
        mFl_submit = (FrameLayout) findViewById(R.id.fl_submit);
    }

    private void initData() {
        mVolleyManager = VolleyManager.getInstance();
        mGson = new Gson();
        initDataFromService();
    }

    private void initDataFromService() {
        HashMap<String, String> param = new HashMap<>();
        param.put("type", "subject");
        mVolleyManager.getString(Constants.SERVER + Constants.GET_TEACH_NAME, param, "Dynamic",
                new NetResult<String>() {
                    @Override
                    public void onFailure(VolleyError error) {

                    }

                    @Override
                    public void onSucceed(String result) {
                        SubjectBean subjectBean = mGson.fromJson(result, SubjectBean.class);
                        if (subjectBean != null) {
                            // Only code 200 is handled; any other code leaves mSubjectId null and
                            // the term request is never made.
                            switch (subjectBean.code) {
                                case 200:
                                    ArrayList<ClassNameBean> data = subjectBean.data;
                                    // The loop does not stop at a match, so if several entries
                                    // share the name, the last one's pk is kept.
                                    for (ClassNameBean classNameBean : data) {
                                        if ("艺术创想".equals(classNameBean.name)) {
                                            mSubjectId = classNameBean.pk;
                                        }
                                    }
                                    // Chained here so the term request runs only after the subject
                                    // loop has finished.
                                    getTeachPlan();
                                    break;
                            }
                        }
                    }
                });
    }

    private void getTeachPlan() {
        // Reached with an empty id when no subject matched; the user gets a toast and mTeamList
        // stays null.
        if (TextUtils.isEmpty(mSubjectId)) {
            Toast.makeText(this, "请添加艺术创想科目", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> param = new HashMap<>();
            param.put("type", "term");
            param.put("fk", mSubjectId);
            mVolleyManager.getString(Constants.SERVER + Constants.GET_TEAM_LIST, param, "Dynamic", new NetResult<String>() {
                @Override
                public void onFailure(VolleyError error) {
                }

                @Override
                public void onSucceed(String result) {
                    SubjectBean subjectBean = mGson.fromJson(result, SubjectBean.class);
                    if (subjectBean != null) {
                        switch (subjectBean.code) {
                            case 200:
                                // Replaced wholesale; the term dialog is handed this list each
                                // time the row is tapped.
                                mTeamList = subjectBean.data;
                                break;
                        }

                    }
                }
            });
        }
    }

    private void initListener() {
        mRl_team.setOnClickListener(this);
        mRl_class_name.setOnClickListener(this);
        mHead_back_action.setOnClickListener(this);
        mFl_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back_action:
                //返回
                finish();
                break;

            case R.id.fl_submit:

                // The label joins the fixed subject name, the term label and the class label with
                // spaces, e.g. term "Term 1" and class "Lesson 3" give the subject name followed
                // by " Term 1 Lesson 3".
                if (!TextUtils.isEmpty(mClassNameId)) {
                    Intent intent = new Intent();
                    intent.putExtra("mClassNameId", mClassNameId);
                    intent.putExtra("mClassName", "艺术创想 " + mTv_teachcategorys.getText().toString() + " " +
                            mTv_class_name.getText().toString());
                    // The caller must check for result code 7 to read the mClassNameId and
                    // mClassName extras.
                    setResult(7, intent);
                    finish();
                    finish();
                } else {
                    Toast.makeText(this, "请选择课名", Toast.LENGTH_SHORT).show();

                }


                break;

            case R.id.rl_team:
                // Opening the term dialog clears the chosen class so a class from an earlier term
                // cannot be submitted; mCopyNameList still holds the old term's classes until a
                // new class-name response arrives.
                if (mTeamList != null) {
                    getRelationDialog(mTeamList, 1);
                    mTv_class_name.setText("");
                    mClassNameId = "";
                }
                break;
            case R.id.rl_class_name:
                // A non-null list with no odd-position entries (0 or 1 items) opens nothing and
                // shows no toast.
                if (mClassNameList != null) {
                    if (mCopyNameList.size() > 0) {
                        getRelationDialog(mCopyNameList, 2);
                    }
                } else {
                    Toast.makeText(this, "请先选择期数", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void getRelationDialog(ArrayList<ClassNameBean> list, int type) {
        // type 1 is the term dialog and type 2 the class dialog; any other value does nothing.
        if (type == 1) {
            if (mRelationTeamDialog == null) {
                mRelationTeamDialog = new ListViewRadioDialog(this, list);
                mRelationTeamDialog.setOnDismissListener(this);
                mRelationTeamDialog.setOnConfirmLisetener(new ListViewRadioDialog.OnConfirmListener() {

                    @Override
                    public void onConfirm(String pk, String name) {
                        mTv_teachcategorys.setText(name);
                        // An empty pk still updates the term label but loads no classes.
                        if (!TextUtils.isEmpty(pk)) {
                            getClassName(pk);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                mRelationTeamDialog.setListData(list);
            }
            mRelationTeamDialog.show();
        } else if (type == 2) {
            if (mRelationclassDialog == null) {
                mRelationclassDialog = new ListViewRadioDialog(this, list);
                mRelationclassDialog.setOnDismissListener(this);
                mRelationclassDialog.setOnConfirmLisetener(new ListViewRadioDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(String pk, String name) {
                        mTv_class_name.setText(name);
                        // This pk is what submit sends back.
                        mClassNameId = pk;
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                mRelationclassDialog.setListData(list);
            }
            mRelationclassDialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    private void getClassName(String pk) {
        if (TextUtils.isEmpty(mSubjectId)) {
            Toast.makeText(this, "请添加艺术创想科目", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> param = new HashMap<>();
            param.put("type", "classname");
            // The class-name request is keyed on the confirmed term's pk, not on the subject.
            param.put("fk", pk);
            mVolleyManager.getString(Constants.SERVER + Constants.GET_CLASSNAME_LIST, param, "Dynamic",
                    new NetResult<String>() {
                        @Override
                        public void onFailure(VolleyError error) {
                        }

                        @Override
                        public void onSucceed(String result) {
                            SubjectBean subjectBean = mGson.fromJson(result, SubjectBean.class);
                            if (subjectBean != null) {
                                switch (subjectBean.code) {
                                    case 200:
                                        // Set before filtering, so the class row's null check
                                        // passes even when the odd subset turns out empty.
                                        mClassNameList = subjectBean.data;
                                        //赋值集合，只保留奇数位置的课名
                                        mCopyNameList.clear();
                                        // Every index is visited, so with 6 entries 1, 3 and 5
                                        // are kept. With 0 or 1 entries the copy stays empty.
                                        for (int i = 0; i < mClassNameList.size(); i++) {
                                            if (i % 2 == 0) {
                                            } else {
                                                if (i % 2 == 1) {
                                                    mCopyNameList.add(mClassNameList.get(i));
                                                }
                                            }
                                        }
                                        break;
                                }

                            }
                        }
                    });
        }
    }

}
