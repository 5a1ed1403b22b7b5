/*
 * Shows the child's medicine reminders as a paged list, fetched ten at a time from the server for
 * the student id held in Constants, and lets the parent add or edit a reminder and switch each one
 * on or off. onCreate builds the views, then loads page one. A pull-up raises pageNum, records the
 * pull type and loads again, and initMedicineData uses that pull type to either append to
 * mMedicineTipList or replace it with a fresh adapter. Coming back from AddMedicineTipActivity
 * with result code 6 resets to page one, and each row's checkbox posts its new status to the
 * server straight away.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.MedicineBean;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase;
import com.syvonex.wisdomforparents.utills.DateUtils;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 用药提醒的界面
 */

public class MedicineTipActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageButton IbAdd;
    private PullToProcessStateListView mLvMedicine;
    private String mStuId;
    private MedicineBean mMedicineBean;
    /**
     * Decides how the next response is used: PullUp appends it to the current list, while null or
     * any other value replaces the list. It is set by the pull-up listener and cleared after an
     * add or edit.
     */
    private PullToRefreshBase.PullType pullType = null;
    private RelativeLayout mRlEmpty;
    /**
     * Backing list for MedicineAdapter. On a replacing load it is the response's own data list
     * object, and later pull-up pages are added to it. It stays null until a load returns a
     * non-empty first page, and both the adapter and onItemClick depend on that.
     */
    private ArrayList<MedicineBean.DataEntity> mMedicineTipList;
    private MedicineAdapter mMedicineAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicinetip);
        initView();
        getDataFromService();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mStuId = Constants.getmStuListEntity().getStuId();//获取孩子ID
        TextView mHeadText = (TextView) findViewById(R.id.head_text);
        mHeadText.setText("带药提醒");
        IbAdd = (ImageButton) findViewById(R.id.head_search_action);
        ImageButton head_back_action = (ImageButton) findViewById(R.id.head_back_action);
        head_back_action.setOnClickListener(this);
        IbAdd.setImageResource(R.drawable.tianjia);
        IbAdd.setOnClickListener(this);

        mRlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);
        mLvMedicine = (PullToProcessStateListView) findViewById(R.id.lv_medicine);
        mLvMedicine.setListViewDivider();
        mLvMedicine.getRefreshableView().setDividerHeight(1);

        // Pull-down refresh is disabled, so the list only grows through pull-up paging, handled by
        // the second callback below.
        mLvMedicine.setPullRefreshEnabled(false);

        mLvMedicine.getRefreshableView().setOnItemClickListener(this);
        mLvMedicine.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.PullType pullType) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.PullType pullType) {
                // The page number is raised before the request goes out. A failed pull-up and an
                // empty page both step it back, so the next pull-up asks for the same page again.
                pageNum++;
                MedicineTipActivity.this.pullType = pullType;
                getDataFromService();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_action:
                finish();
                break;
            case R.id.head_search_action:
                Intent intent = new Intent(this, AddMedicineTipActivity.class);
                // onActivityResult does not look at this request code. Only a result code of 6
                // starts a reload.
                startActivityForResult(intent, 6);
                break;
        }
    }

    /**
     * One-based page index sent with every query. It starts at 1, goes up with each pull-up and is
     * reset to 1 after an add or edit.
     */
    int pageNum = 1;

    private void getDataFromService() {
        final Gson gson = new Gson();
        final HashMap<String, String> map = new HashMap<>();
        map.put("stuId", mStuId);
        // For example, after two successful pull-ups the request carries pageNum 3 and pageSize
        // 10, which asks for the third block of ten reminders.
        map.put("pageNum", pageNum + "");
        map.put("pageSize", "10");
        VolleyManager.getInstance().postString(Constants.SERVER + Constants.QUERYTACKMEDICINETIP, map, "medicinetip", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                // A failed pull-up gives its page back, so the next pull-up asks for it again.
                if (pullType == PullToRefreshBase.PullType.PullUp) {
                    pageNum--;
                }
                Toast.makeText(MedicineTipActivity.this, "查询失败，请检查网络", Toast.LENGTH_SHORT).show();
                mLvMedicine.setProcessState(PullToProcessStateListView.ProcessState.TimeOut);
            }

            @Override
            public void onSucceed(String response) {
                Log.e("medicinetip", pageNum + response);
                mMedicineBean = gson.fromJson(response, MedicineBean.class);
                // Only an empty first page switches to the empty layout. An empty later page
                // leaves the list that is already shown visible.
                if (pageNum == 1 && (mMedicineBean.data == null || mMedicineBean.data.size() == 0)) {
                    mRlEmpty.setVisibility(View.VISIBLE);
                    mLvMedicine.setVisibility(View.GONE);
                } else {
                    mRlEmpty.setVisibility(View.GONE);
                    mLvMedicine.setVisibility(View.VISIBLE);

                    initMedicineData();
                    mLvMedicine.setProcessState(PullToProcessStateListView.ProcessState.Succeed);
                    // An empty later page means there is nothing more to load. If page 3 comes
                    // back empty, pageNum drops back to 2, so the next pull-up asks for page 3
                    // again.
                    if (mMedicineBean.data == null || mMedicineBean.data.size() <= 0) {
                        pageNum--;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 6 reloads. Any other result leaves the list as it is.
        if (resultCode == 6) {
            pageNum = 1;
            getDataFromService();//添加或者修改后，重新加载数据
            // Clearing pullType makes the page-one response take the replacing branch of
            // initMedicineData instead of being appended to the old list.
            pullType = null;
        }
    }

    private void initMedicineData() {
        // Appending keeps the existing adapter and only notifies it. Every other load builds a new
        // adapter around the response list.
        if ((pullType != null) && (pullType == PullToRefreshBase.PullType.PullUp)) {
            ArrayList<MedicineBean.DataEntity> moreData = mMedicineBean.data;
            if (moreData != null && moreData.size() > 0) {
                mMedicineTipList.addAll(moreData);
                mMedicineAdapter.notifyDataSetChanged();
            }
        } else {
            mMedicineTipList = mMedicineBean.data;
            mMedicineAdapter = new MedicineAdapter();
            mLvMedicine.setAdapter(mMedicineAdapter);
        }
    }

    private class MedicineAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMedicineTipList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMedicineTipList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id. onItemClick also looks items up by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MedicineBean.DataEntity item = (MedicineBean.DataEntity) getItem(position);
            final ViewHolder holder;
            // Views are inflated and looked up only for a new row. A recycled row gets its
            // ViewHolder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(MedicineTipActivity.this, R.layout.item_medicine_tip, null);
                holder.tv_medicine_name = (TextView) convertView.findViewById(R.id.tv_medicine_name);
                holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
                holder.tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
                holder.tv_clock = (TextView) convertView.findViewById(R.id.tv_clock);
                holder.cb_switchbtn = (CheckBox) convertView.findViewById(R.id.cb_switchbtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_medicine_name.setText(item.medicineName);
            // Both dates come in as yyyy-MM-dd and are shown as month and day only. The start date
            // gets a trailing separator so the two labels read as a range.
            holder.tv_start_time.setText(DateUtils.changeFormater(item.beginTime, "yyyy-MM-dd", "MM月dd日") + " 一 ");
            holder.tv_end_time.setText(DateUtils.changeFormater(item.endTime, "yyyy-MM-dd", "MM月dd日"));
            // 复用的视图仍带着上一项的监听，先移除以免设置状态时误发请求
            holder.cb_switchbtn.setOnCheckedChangeListener(null);
            // A status of 0 shows the box checked. Every other status shows it unchecked.
            if (item.status == 0) {
                holder.cb_switchbtn.setChecked(true);
            } else {
                holder.cb_switchbtn.setChecked(false);
            }
            holder.cb_switchbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This is the reverse of the mapping above: checked sends 0 and unchecked
                    // sends 1. The item is changed locally before the request so that a recycled
                    // row redraws with the new state.
                    final int newStatus = isChecked ? 0 : 1;
                    item.status = newStatus;

                    final HashMap<String, String> map = new HashMap<>();
                    map.put("id", item.id);
                    map.put("status", newStatus + "");
                    VolleyManager.getInstance().postString(Constants.SERVER + Constants.UPDATETIPSTATUS, map, "updatestatus",
                            new NetResult<String>() {
                                @Override
                                public void onFailure(VolleyError error) {
                                }

                                @Override
                                public void onSucceed(String response) {
                                    try {
                                        // The reply is only read for its msg field, which is
                                        // logged.
                                        Log.e("update", new JSONObject(response).getString("msg"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            });
            // Each tipDetailTime entry is joined with a trailing space, so ["08:00","20:00"]
            // becomes "08:00 20:00 ". The array is read without a null check.
            StringBuffer sb = new StringBuffer();
            String[] tipDetailTime = item.tipDetailTime;
            for (int i = 0; i < tipDetailTime.length; i++) {
                sb.append(tipDetailTime[i] + " ");
            }

            holder.tv_clock.setText(sb.toString());
            return convertView;
        }
    }

    private class ViewHolder {
        TextView tv_medicine_name;
        TextView tv_start_time;
        TextView tv_end_time;
        TextView tv_clock;
        CheckBox cb_switchbtn;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the editor filled in with the tapped reminder's fields. It uses the same request
        // code as adding, so a result code of 6 reloads the list from page one.
        MedicineBean.DataEntity item = mMedicineTipList.get(position);
        Intent intent = new Intent(this, AddMedicineTipActivity.class);
        intent.putExtra("id", item.id);
        intent.putExtra("dose", item.dose);
        intent.putExtra("medicineName", item.medicineName);
        intent.putExtra("beginTime", item.beginTime);
        intent.putExtra("endTime", item.endTime);
        intent.putExtra("tipDetailTime", item.tipDetailTime);
        startActivityForResult(intent, 6);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
