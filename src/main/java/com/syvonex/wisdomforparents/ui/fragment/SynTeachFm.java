/*
 * Lists the student's teach-corner entries of type "0" with no filters, fetched by a GET once the
 * fragment is lazily made visible. The pull-to-refresh list starts in PreLoad and moves to Succeed
 * on a parsed reply or to TimeOut on a failed request. Pulling down clears the rows and runs the
 * same lazyLoad request again; pulling up does nothing.
 */
package com.syvonex.wisdomforparents.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.ResponseBean;
import com.syvonex.wisdomforparents.model.bean.TeachCornerBean;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.adapter.TeachCornerAdapter;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SynTeachFm extends LazyFragment{
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    /**
     * Rows bound to the adapter. lazyLoad and the pull-down handler clear and refill this one list
     * object rather than replacing it.
     */
    private List<TeachCornerBean> lists = new ArrayList<>();
    /**
     * Passed as TeachCornerAdapter's first argument; SelfTeachFm passes 1 there.
     */
    private int synTeach = 0;
    private PullToProcessStateListView pullToProcessStateListView;
    private TeachCornerAdapter teachCornerAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_syn_teach, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        pullToProcessStateListView = (PullToProcessStateListView) view.findViewById(R.id.id_id_syn_teach_list);
        teachCornerAdapter = new TeachCornerAdapter(synTeach, lists, getActivity());
        pullToProcessStateListView.setAdapter(teachCornerAdapter);
        // Set before any request, so the list stays in PreLoad until lazyLoad reports Succeed or
        // TimeOut.
        pullToProcessStateListView.setProcessState(PullToProcessStateListView.ProcessState.PreLoad);
        initListener(pullToProcessStateListView);
    }

    private void initListener(PullToProcessStateListView listView) {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.PullType pullType) {
                // The rows are dropped at once, and the adapter is told so.
                if(lists != null)
                lists.clear();
                teachCornerAdapter.notifyDataSetChanged();
                // Reuses the lazy-load request as the refresh. Because the rows were already
                // cleared, an empty reply leaves the list empty.
                lazyLoad();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.PullType pullType) {

            }
        });
    }

    @Override
    protected void lazyLoad() {
        String url = Constants.SERVER + Constants.TEACH_CORNER_LIST;
        Map<String, String> map = new HashMap<>();
        map.put("stuId", Constants.getmStuListEntity().getStuId());
        map.put("type","0");
        // Unlike SelfTeachFm and TeachCornerFm, this fetch uses getString and sends only stuId and
        // type, so no subject, term or class name filter applies.
        mVolleyManager.getString(url, map,"TeachCornerBean", new NetResult() {
            @Override
            public void onFailure(VolleyError error) {
                Log.e("appdev","网络访问失败");
                // TimeOut is set for any failed request, whatever the VolleyError was.
                pullToProcessStateListView.setProcessState(PullToProcessStateListView.ProcessState.TimeOut);
            }

            @Override
            public void onSucceed(Object response) {
                Log.d("appdev","response --->" + response.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<ResponseBean<List<TeachCornerBean>>>(){}.getType();
                ResponseBean<List<TeachCornerBean>> responseBean = gson.fromJson(response.toString(),type);
                List<TeachCornerBean> teachCornerBeans = responseBean.getData();
                // A non-empty reply replaces the rows. An empty or missing one keeps the current
                // rows, which after a pull-down is none.
                if(teachCornerBeans != null && teachCornerBeans.size() > 0){
                    lists.clear();
                    lists.addAll(teachCornerBeans);
                    teachCornerAdapter.notifyDataSetChanged();
                }
                pullToProcessStateListView.setProcessState(PullToProcessStateListView.ProcessState.Succeed);
            }
        });
    }
}
