/*
 * Lists the current student's parent entrust entries ("家长嘱托"), reusing the bad-habit layout and
 * the BadHabbit bean. initView must run before getData, because getData shows mDialog and sends
 * mId, and initView sets both. When the reply has code 200, mEntities is replaced and showData
 * switches between the empty panel and the list. The adapter is built once and updated on later
 * refreshes. Tapping an item or the add button opens AddOtherEntrustActivity for a result, and a
 * result code of 1 fetches the list again.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.BadHabbit;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.adapter.TextDeleteAdapter;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherTipActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Replaced as a whole on each successful fetch; list positions map straight into this list in
     * the item-click handler.
     */
    private List<BadHabbit.DataEntity> mEntities;
    private Dialog mDialog;
    private TextView textView_head_text;
    private RelativeLayout relativeLayout_noData;
    private TextView textView_noData;
    private ListView mListView;
    private String mId;
    private TextDeleteAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bad_habbit);
        initView();
        getData();

    }

    private void getData() {
        // The dialog cannot be cancelled, so both callbacks dismiss it; otherwise it would block
        // the screen.
        mDialog.show();
        Map<String, String> mMap = new HashMap<>();
        mMap.put("stuId", mId);
        // The request always asks for page 1 with 10 entries, so no entries past the tenth are
        // shown.
        mMap.put("pageNum", "1");
        mMap.put("pageSize", "10");
        VolleyManager.getInstance().getString(Constants.SERVER + Constants.GETOTHERENTRUST, mMap, "otherentrust", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                mDialog.dismiss();
            }

            @Override
            public void onSucceed(String response) {
                mDialog.dismiss();
                Log.e("tag", response);
                Gson gson = new Gson();
                BadHabbit entity = gson.fromJson(response, BadHabbit.class);
                // Stays -1 if the bean or its code cannot be read; for example, a code of "abc"
                // throws NumberFormatException, falls to default, and leaves the list as it was. A
                // null bean is also caught by the same catch.
                int code = -1;
                try {
                    code = Integer.parseInt(entity.getCode());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                switch (code) {
                    case 200:
                        mEntities = entity.getData();
                        showData();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showData() {
        // An empty result hides the list and shows the no-data panel.
        if (mEntities.size() == 0) {
            relativeLayout_noData.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            relativeLayout_noData.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // The adapter is created on the first non-empty result; later results go through
            // updateData so the same adapter is reused.
            if (mAdapter == null) {
                mAdapter = new TextDeleteAdapter(this, mListView, mEntities);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.updateData(mEntities);
            }

        }
    }

    private void initView() {
        mId = Constants.getmStuListEntity().getStuId();
        textView_head_text = ((TextView) findViewById(R.id.head_text));
        findViewById(R.id.head_back_action).setOnClickListener(this);
        findViewById(R.id.imageView_add).setOnClickListener(this);
        relativeLayout_noData = ((RelativeLayout) findViewById(R.id.relativeLayout_noData));
        textView_noData = ((TextView) findViewById(R.id.textView_noData));
        textView_head_text.setText("家长嘱托");
        // append adds to the label's existing layout text instead of replacing it.
        textView_noData.append("家长嘱托");
        mDialog = new Dialog(this, R.style.HollowDialog);
        mDialog.setContentView(R.layout.loadingdialog);
        mDialog.setCancelable(false);
        mListView = (ListView) findViewById(R.id.listView_text);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passing content and id makes the next screen edit an existing entry; the add
                // button starts the same screen with neither extra.
                String content = mEntities.get(position).getContent();
                Intent intent = new Intent(OtherTipActivity.this, AddOtherEntrustActivity.class);
                intent.putExtra("content", content);
                intent.putExtra("id", mEntities.get(position).getId());
                // Both launches use request code 1, and onActivityResult looks only at the result
                // code.
                startActivityForResult(intent, 1);
            }
        });
    }

    private void editItem(int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_action:
                finish();
                break;
            case R.id.imageView_add:
                addData();
                break;
            default:
                break;
        }
    }

    /**
     * 添加数据
     */
    private void addData() {
        Intent intent = new Intent(this, AddOtherEntrustActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * 接收页面返回的数据,如果有返回,则刷新数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 triggers a refetch; any other result, including a back press,
        // leaves the list as it is.
        if (resultCode == 1) {
            getData();
        }
    }
}
