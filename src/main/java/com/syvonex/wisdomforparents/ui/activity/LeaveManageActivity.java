/*
 * Shows the current student's leave requests in a pull-to-refresh list with paging, and carries
 * out the create and update requests that LeaveCreateActivity hands back through EventBus.
 * getPlanData fetches one page for stuId: a pull-down resets to page 1 and replaces the list,
 * while a pull-up appends the next page. mLeaveBean is the one list the adapter displays.
 * Successful create and update both reload page 1, while a delete event removes the remembered row
 * locally. Tapping a pending item opens LeaveCreateActivity in edit mode and records that item's
 * id and position, which the later update and delete events depend on.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.EventBusData;
import com.syvonex.wisdomforparents.model.bean.LeaveBean;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.adapter.LeaveAdapter;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase;
import com.syvonex.wisdomforparents.utills.ToastUtils;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请假管理
 */

public class LeaveManageActivity extends BaseActivity {
    private static final String TAG = "LeaveManageActivity";

    private ImageButton addBt;
    private PullToProcessStateListView mListView;
    private LeaveAdapter leaveAdapter;
    private ViewGroup leave_wraper;
    /**
     * 1-based page number. A pull-up increments it before fetching, and the fetch callbacks step
     * it back when that page fails or brings nothing.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Given to LeaveAdapter at construction and changed in place. Each change here is followed by
     * notifyDataSetChanged.
     */
    private List<LeaveBean.DataEntity> mLeaveBean = new ArrayList<>();
    private String stuId;
    /**
     * Set on an item tap. The LEAVEDEL handler removes this row and updateLeave sends mLeaveId as
     * the id, so both refer to the last item opened for editing.
     */
    private int mClickPosition;
    private String mLeaveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leavemanageactivity_layout);
        // Registered before any event can arrive and unregistered in onDestroy. While this screen
        // sits below LeaveCreateActivity, it still receives the create, update and delete events.
        EventBus.getDefault().register(this);

        initTitle();
        // Constants.getmStuListEntity() must already hold a student at this point. Its id goes
        // with every list, create and update request.
        stuId = Constants.getmStuListEntity().getStuId();
        mListView = (PullToProcessStateListView) findViewById(R.id.teach_sel_list);

        leaveAdapter = new LeaveAdapter(this, mLeaveBean);
        mListView.setListViewDivider();
        mListView.setAdapter(leaveAdapter);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.PullType pullType) {
                Log.i("yang", "下拉刷新");
                getPlanData(PullToRefreshBase.PullType.PullDown);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.PullType pullType) {
                Log.i("yang", "加载更多");
                // Advanced first so the request asks for the next page. getPlanData resets the
                // number only on a pull-down.
                pageNum++;
                getPlanData(PullToRefreshBase.PullType.PullUp);

            }
        });
        mListView.getTimeoutProcessView().setOnReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading after a timeout starts over from page 1.
                mListView.setProcessState(PullToProcessStateListView.ProcessState.PreLoad);
                getPlanData(PullToRefreshBase.PullType.PullDown);
            }
        });

        mListView.getEmptydataProcessView().setclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeaveCreateActivity.launch(LeaveManageActivity.this);

            }
        });

        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LeaveBean.DataEntity dataEntity = mLeaveBean.get(position);
                int status = dataEntity.getStatus();
                // Only status 0 can be edited. Any other status stops here with a toast.
                if (status != 0) {
                    ToastUtils.showToast(LeaveManageActivity.this, "已经处理请假条,不能再编辑，请联系老师");

                } else {
                    String upEndTime = dataEntity.getUpEndTime();
                    String upStartTime = dataEntity.getUpStartTime();
                    String reason = dataEntity.getReason();
                    mLeaveId = dataEntity.getId();
                    Intent intent = new Intent(LeaveManageActivity.this, LeaveCreateActivity.class);
                    intent.putExtra("upEndTime", upEndTime);
                    intent.putExtra("upStartTime", upStartTime);
                    intent.putExtra("reason", reason);
                    intent.putExtra("leaveId", mLeaveId);
                    startActivity(intent);
                    mClickPosition = position;

                }

            }
        });
        // Initial load of page 1.
        getPlanData(PullToRefreshBase.PullType.PullDown);

    }

    private void initTitle() {
        addBt = (ImageButton) findViewById(R.id.head_search_action);
        addBt.setImageResource(R.drawable.tianjia);
        addBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加请假条
                LeaveCreateActivity.launch(LeaveManageActivity.this);
            }
        });
        TextView title = (TextView) findViewById(R.id.head_text);
        title.setText("请假管理");

        findViewById(R.id.head_back_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void testdata() {
        for (int i = 0; i < 10; i++) {
            LeaveBean.DataEntity temp = new LeaveBean.DataEntity();
            temp.setStatus(i % 3);
            temp.setReason("身体不舒服，感冒" + i);
            temp.setClassName("小一班");
            temp.setEndTime("2016-04-26 00:00:00");
            temp.setStartTime("2016-04-26 00:00:00");
            mLeaveBean.add(temp);
        }
        Log.i("yang", "mLeaveBean~" + mLeaveBean);
        mListView.setProcessState(PullToProcessStateListView.ProcessState.Succeed);

        leaveAdapter.notifyDataSetChanged();
    }

    /**
     * 修改空内容时的样式
     */
    private void changeEmptyNoteTextShow(boolean isEmpty) {
        // With no items, the empty view's button becomes the way to add one, so the header add
        // button is hidden. INVISIBLE keeps its space in the header.
        mListView.getEmptydataProcessView().setButtonVisibility(isEmpty);
        addBt.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 获取请假列表
     */
    private void getPlanData(final PullToRefreshBase.PullType pullType) {

        Map<String, String> map = new HashMap<>();
        // A pull-down always asks for page 1, whatever pull-ups came before.
        if (pullType == PullToRefreshBase.PullType.PullDown) {
            pageNum = 1;
        }
        map.put("stuId", stuId);
        map.put("pageNum", "" + pageNum);
        map.put("pageSize", "" + pageSize);
        VolleyManager.getInstance().postString(Constants.SERVER + Constants.getStudentLeaveList, map, TAG, new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                // A failed pull-up gives its page back, so the next pull-up asks for it again.
                if (pullType == PullToRefreshBase.PullType.PullUp)
                    pageNum--;
                mListView.setProcessState(PullToProcessStateListView.ProcessState.TimeOut);
            }

            @Override
            public void onSucceed(String response) {
                Log.e("yang", "json~" + response);
                if (pullType == PullToRefreshBase.PullType.PullDown)
                    mLeaveBean.clear();
                // Size before adding, taken after any pull-down clear, to tell whether a pull-up
                // brought new rows. Example with pageSize 20: page 1 gives 20 rows, and a pull-up
                // sets pageNum to 2. If page 2 is empty, the size stays 20 and pageNum goes back
                // to 1, so the next pull-up asks for page 2 again.
                int shown = mLeaveBean.size();
                // A null or empty body, or JSON without data, adds nothing. After a pull-down this
                // leaves the list empty and leads to the empty state below.
                if (null != response && response.length() > 0) {
                    Gson gson = new Gson();
                    LeaveBean temp = gson.fromJson(response, LeaveBean.class);
                    if (null != temp && null != temp.getData() && temp.getData().size() > 0) {
                        mLeaveBean.addAll(temp.getData());
                    }
                }
                // A pull-up that brought nothing gives its page back as well.
                if (pullType == PullToRefreshBase.PullType.PullUp && mLeaveBean.size() == shown)
                    pageNum--;
                if (mLeaveBean.size() == 0) {
                    mListView.setProcessState(PullToProcessStateListView.ProcessState.Emptydata);
                    changeEmptyNoteTextShow(true);
                } else {
                    mListView.setProcessState(PullToProcessStateListView.ProcessState.Succeed);
                    changeEmptyNoteTextShow(false);
                }
                leaveAdapter.notifyDataSetChanged();

            }
        });


    }

    /**
     * 更新保存
     */
    private void updateLeave(LeaveBean.DataEntity bean) {

        Map<String, String> map = new HashMap<>();
        map.put("stuId", stuId);
        map.put("endTime", bean.getEndTime());
        map.put("beginTime", bean.getStartTime());
        map.put("reason", bean.getReason());
        // The id comes from the item last tapped, not from the bean, because LeaveCreateActivity
        // never sets an id on the bean it posts.
        map.put("id", mLeaveId);
        // On success page 1 is reloaded so the edited dates and reason come from the server. On
        // failure the list is left as it was.
        VolleyManager.getInstance().postString(Constants.SERVER + Constants.UPDATELEAVE, map, TAG, new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(LeaveManageActivity.this, "网络信号不好,添加请假条失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String response) {
                getPlanData(PullToRefreshBase.PullType.PullDown);

            }
        });

    }

    /**
     * 上传保存
     */
    private void uploadleave(LeaveBean.DataEntity bean) {
        Log.i("yang", "bean=" + bean);
        Map<String, String> map = new HashMap<>();
        map.put("stuId", stuId);
        map.put("endTime", bean.getEndTime());
        map.put("beginTime", bean.getStartTime());
        map.put("reason", bean.getReason());
        // Sends the same fields as an update minus the id. A success reloads page 1 so the new
        // request appears.
        VolleyManager.getInstance().postString(Constants.SERVER + Constants.addStudentLeaveInfo, map, TAG, new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(LeaveManageActivity.this, "网络信号不好,添加请假条失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String response) {
                getPlanData(PullToRefreshBase.PullType.PullDown);

            }
        });
    }


    //接收消息
    public void onEventMainThread(EventBusData data) {
        // EventBus calls this on the main thread, so the list and adapter may be touched here. The
        // message is cast to DataEntity only for create and update; for a delete it is not read.
        if (data.getAction() == EventBusData.EventAction.LEAVECREATE) {//创建
            LeaveBean.DataEntity temp = (LeaveBean.DataEntity) data.getMsg();
            uploadleave(temp);

        } else if (data.getAction() == EventBusData.EventAction.LEAVEUPDATE) {//更新
            LeaveBean.DataEntity temp = (LeaveBean.DataEntity) data.getMsg();
            updateLeave(temp);
        } else if (data.getAction() == EventBusData.EventAction.LEAVEDEL) {//删除
            // No server call here, since LeaveCreateActivity has already deleted the item before
            // posting this event.
            mLeaveBean.remove(mClickPosition);
            leaveAdapter.notifyDataSetChanged();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so the destroyed activity receives no more events.
        EventBus.getDefault().unregister(this);
    }


}
