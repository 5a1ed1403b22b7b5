/*
 * Shows a student's hobbies and lets the user add or remove them through the server. onCreate
 * binds the views and calls getData. getData fetches two lists for the current student, the
 * hobbies the student has and the system hobbies, and hands both to showData, which fills two grid
 * adapters. Adding goes through submit, which on success calls getData again so both grids reload.
 * Removing goes through deleteData, which on success drops the entry from the local list and
 * refreshes only the owned-hobby grid, while edit toggles the delete mode it shares with the
 * delete adapter.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.Hobby;
import com.syvonex.wisdomforparents.model.bean.UpdatePassword;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.adapter.HobbyDeleteAdapter;
import com.syvonex.wisdomforparents.ui.adapter.HobbySelectionAdapter;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 幼儿喜好特长
 */
public class HobbyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Header action button; it starts as "编辑", and edit swaps its label each time delete mode
     * changes.
     */
    private TextView textView_submit;
    private TextView textView_head_text;
    private EditText editText_hobby;
    private GridView gridView_hobby;
    private GridView gridView_selection;
    private LinearLayout linearLayout_addHobby;

    /**
     * Shared request helper; every request in this screen goes through it.
     */
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    private Hobby mHobby;
    /**
     * Owned hobbies from the last successful getData; updateLocalList removes entries from this
     * same list, and the delete adapter is refreshed with it.
     */
    private List<Hobby.DataEntity.StuOwerHobbyEntity> stuOwerHobby;
    /**
     * System hobby list from the last successful getData, shown in the selection grid.
     */
    private List<Hobby.DataEntity.SysHobbyEntity> sysHobby;
    private HobbyDeleteAdapter mHobbyDeleteAdapter;
    private HobbySelectionAdapter mHobbySelectionAdapter;

    /**
     * Tracks whether the delete adapter's delete mode is on; only edit flips it, and it starts
     * false to match the "编辑" label.
     */
    private boolean deleting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hobby);

        initViews();
        // Runs after initViews because the response handlers use the grid views found there.
        getData();
    }

    private void initViews() {
        findViewById(R.id.textView_paste).setOnClickListener(this);
        findViewById(R.id.head_back_action).setOnClickListener(this);
        textView_submit = (TextView) findViewById(R.id.textView_submit);
        textView_submit.setText("编辑");
        textView_submit.setOnClickListener(this);
        textView_head_text = (TextView) findViewById(R.id.head_text);
        textView_head_text.setText("幼儿喜好特长");
        editText_hobby = (EditText) findViewById(R.id.editText_hobby);
        gridView_hobby = (GridView) findViewById(R.id.gridView_hobby);
        gridView_selection = (GridView) findViewById(R.id.gridView_selection);
        linearLayout_addHobby = (LinearLayout) findViewById(R.id.linearLayout_addHobby);
    }

    private void getData() {
        Map<String, String> mMap = new HashMap<>();
        // Uses the student currently held in Constants; the same id keys the add request in
        // submit.
        mMap.put("stuId", Constants.getmStuListEntity().getStuId());
        mVolleyManager.getString(Constants.SERVER + Constants.QUERYSTUHOBBYBYID, mMap, "queryStuHobbyByid_app.kq", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(HobbyActivity.this, "暂无该生信息", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSucceed(String response) {
                Gson gson = new Gson();
                mHobby = gson.fromJson(response, Hobby.class);
                // Stays -1 when the parsed object or its code is missing or is not a number, so
                // that case falls into the error branch below.
                int code = -1;
                try {
                    code = Integer.parseInt(mHobby.getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any code not listed leaves the screen as it is, with no message.
                switch (code) {
                    case 200:
                        stuOwerHobby = mHobby.getData().getStuOwerHobby();
                        sysHobby = mHobby.getData().getSysHobby();
                        showData();
                        break;
                    case -1:
                    case 404:
                    case 500:
                    case 503:
                    case 504:
                    case 417:
                        // Each listed failure closes the screen, since it cannot work without the
                        // student's data.
                        Toast.makeText(HobbyActivity.this, "暂无该生信息", Toast.LENGTH_SHORT).show();
                        HobbyActivity.this.finish();
                        break;
                }
            }
        });
    }

    private void showData() {
        // Adapters are built once; later calls from getData, such as after submit, reuse them and
        // just pass in the new lists.
        if (mHobbyDeleteAdapter == null) {
            mHobbyDeleteAdapter = new HobbyDeleteAdapter(this, gridView_hobby, stuOwerHobby);
            gridView_hobby.setAdapter(mHobbyDeleteAdapter);
        } else
            mHobbyDeleteAdapter.updateList(stuOwerHobby);

        if (mHobbySelectionAdapter == null) {
            mHobbySelectionAdapter = new HobbySelectionAdapter(this, gridView_selection, sysHobby);
            gridView_selection.setAdapter(mHobbySelectionAdapter);
        } else
            mHobbySelectionAdapter.updateList(sysHobby);
    }
    /**
     * Refreshes only the owned-hobby grid; a delete does not change the system grid.
     */
    private void updateGridView(){
        mHobbyDeleteAdapter.updateList(stuOwerHobby);
    }

    /**
     * On a 200 response the hobby with this relation id is removed locally instead of refetching;
     * on the listed error codes the server's message is shown.
     */
    public void deleteData(final String relationId) {
        Map<String, String> mMap = new HashMap<>();
        mMap.put("relationId", relationId);
        mVolleyManager.getString(Constants.SERVER + Constants.DELSTUHOBBY, mMap, "delStuHobby_app.kq", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(HobbyActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String response) {
                Gson gson = new Gson();
                UpdatePassword entity = gson.fromJson(response, UpdatePassword.class);
                int code = -1;
                try {
                    code = Integer.parseInt(entity.getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (code) {
                    case 200:
                        updateLocalList(relationId);
                        break;
                    case -1:
                    case 404:
                    case 500:
                    case 503:
                    case 504:
                    case 417:
                        Toast.makeText(HobbyActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_action:
                finish();
                break;
            case R.id.textView_paste:
                // Sends the trimmed typed text as a hobby name, that is, action 1.
                submit(editText_hobby.getText().toString().trim(), 1);
                break;
            case R.id.textView_submit:
                edit();
                break;
        }
    }

    // action: 0 = by hobby id, 1 = by hobby name typed in the edit box
    public void submit(final String idOrName, final int action) {
        // Only a name submit is blocked on an empty box; an id submit (action 0) is sent whatever
        // the box holds. For example, "  " trims to empty and returns here when action is 1.
        if (editText_hobby.getText().toString().trim().isEmpty() && action == 1)
            return;
        Map<String, String> mMap = new HashMap<>();
        mMap.put("stuId", Constants.getmStuListEntity().getStuId());
        if (action == 0)
            mMap.put("hobbyId", idOrName);
        else if (action == 1)
            mMap.put("hobbyName", idOrName);
        // operate carries the action as text, "0" or "1".
        mMap.put("operate", "" + action);
        mVolleyManager.postString(Constants.SERVER + Constants.ADDSTUHOBBY, mMap, "addStuHobby_app.kq", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(HobbyActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String response) {
                Gson gson = new Gson();
                UpdatePassword entity = gson.fromJson(response, UpdatePassword.class);
                int code = -1;
                try {
                    code = Integer.parseInt(entity.getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (code) {
                    case 200:
                        // Clears the box only after a typed name, so an id submit keeps any
                        // pending text.
                        if (action == 1)
                            editText_hobby.setText("");
                        // Reloads both lists so the new hobby appears in the owned grid.
                        getData();
                        break;
                    case -1:
                    case 404:
                    case 500:
                    case 503:
                    case 504:
                    case 417:
                        Toast.makeText(HobbyActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    private void updateLocalList(String id) {
        // Stops at the first match; the break right after remove also keeps the loop from
        // advancing its iterator over the changed list.
        for (Hobby.DataEntity.StuOwerHobbyEntity item : stuOwerHobby) {
            if (item.getRelationId().equals(id)) {
                stuOwerHobby.remove(item);
                updateGridView();
                break;
            }
        }
    }

    /**
     * Does nothing until the delete adapter exists. The adapter is toggled on every click, and the
     * label shows "完成" while deleting and "编辑" otherwise.
     */
    private void edit() {
        if (mHobbyDeleteAdapter == null)
            return;
        // The adapter's mode is flipped first; the label is then set from the old value of
        // deleting, and the flag is inverted last.
        mHobbyDeleteAdapter.setDeleteButton();
        if (deleting) {
            textView_submit.setText("编辑");
        } else
            textView_submit.setText("完成");
        deleting = !deleting;
    }

    public void add() {
        // Shows the add panel when it is hidden, and hides it with GONE when it is shown, so a
        // hidden panel takes no space.
        if (linearLayout_addHobby.getVisibility() == View.VISIBLE)
            linearLayout_addHobby.setVisibility(View.GONE);
        else
            linearLayout_addHobby.setVisibility(View.VISIBLE);

    }
}
