/*
 * Lists the student's teach-corner entries of type "0" for one subject, the dictId given at
 * construction, in a plain ListView. onCreateView reads dictId and name back from the arguments
 * Bundle into the fields, so lazyLoad sends the id that was stored there. lazyLoad posts that
 * subject id with empty term and class name ids and replaces the adapter's rows with the reply.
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
import com.syvonex.wisdomforparents.ui.adapter.TeachCornerListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeachCornerFm extends LazyFragment {
    private     ListView teachFmListView;
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    private TeachCornerListAdapter teachCornerListAdapter;

    /**
     * dictId is sent as subjectId by lazyLoad, and name is exposed through getName. Both are
     * reloaded from the arguments in onCreateView.
     */
    public String dictId;
    public String name;

    private List<TeachCornerBean> list = new ArrayList<>();

    /**
     * Sets neither the fields nor any arguments. onCreateView reads getArguments(), so a fragment
     * made this way needs a Bundle with "dictId" and "name" before its view is created.
     */
    public TeachCornerFm() {
    }

    /**
     * State comes through this constructor and is kept in the arguments too, so a fragment the
     * system recreates gets it back.
     */
    public TeachCornerFm(String dictId, String name){
        super();
        this.dictId = dictId;
        this.name = name;
        Bundle args = new Bundle();
        args.putString("dictId", dictId);
        args.putString("name", name);
        setArguments(args);
    }

    public String getDictId() {
        return dictId;
    }

    public String getName() {
        return name;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reading back here matters because a fragment the system recreates through the no-arg
        // constructor has null fields but keeps its arguments.
        dictId = getArguments().getString("dictId");
        name = getArguments().getString("name");
        View view = inflater.inflate(R.layout.fm_teach_corner, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        teachFmListView = (ListView) view.findViewById(R.id.id_fm_teach_corner_list);
        teachCornerListAdapter = new TeachCornerListAdapter(getActivity(), list);
        teachFmListView.setAdapter(teachCornerListAdapter);
    }

    @Override
    protected void lazyLoad() {
        String url = Constants.SERVER + Constants.TEACH_CORNER_LIST;
        Map<String, String> map = new HashMap<>();
        map.put("stuId",Constants.getmStuListEntity().getStuId());
        map.put("type","0");
        // Only the subject filter is set; the term and class name ids go out empty.
        map.put("subjectId",dictId);
        map.put("termId","");
        map.put("classnameId","");
        mVolleyManager.postString(url, map, "TeachCornerFm", new NetResult() {
            @Override
            public void onFailure(VolleyError error) {
                // A failed request only logs, and the list keeps its rows.
                Log.e("appdev","网络访问异常");
            }

            @Override
            public void onSucceed(Object response) {
                Log.d("appdev","response --- >" + response.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<ResponseBean<List<TeachCornerBean>>>(){}.getType();
                ResponseBean<List<TeachCornerBean>> responseBean = gson.fromJson(response.toString(),type);
                // Any non-null data replaces the rows, even an empty list, whereas SynTeachFm
                // keeps its old rows on an empty reply.
                if(responseBean.getData() != null){
                    List<TeachCornerBean> teachCornerBeans = responseBean.getData();
                    list.clear();
                    list.addAll(teachCornerBeans);
                    teachCornerListAdapter.notifyDataSetChanged();
                }
            }
        });
    }


}
