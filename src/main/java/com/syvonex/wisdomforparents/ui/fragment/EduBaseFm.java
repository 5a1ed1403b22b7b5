/*
 * Shows one paged category of learning material in a pull-to-refresh list and opens the tapped
 * item. The category's dictId and name come from fragment arguments: dictId goes to the server
 * with each request, and name decides how a tap is handled. lazyLoad posts a request for the
 * current page. Each non-empty page is appended to mMaterialResBeans, the same list the adapter
 * renders, and then pageNumber moves on. Pull-down clears the list and starts again at page one,
 * while pull-up fetches whatever page pageNumber points at next.
 */
package com.syvonex.wisdomforparents.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.MaterialResBean;
import com.syvonex.wisdomforparents.model.bean.ResponseBean;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.activity.LinkActivity;
import com.syvonex.wisdomforparents.ui.adapter.EduBaseFmListAdapter;
import com.syvonex.wisdomforparents.ui.adapter.VolleyBitmapCache;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase;
import com.syvonex.wisdomforparents.utills.AppMarketUtils;
import com.syvonex.wisdomforparents.youku.PlayerActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EduBaseFm extends LazyFragment {

    /**
     * Category code, posted as the dictCode parameter on every page request.
     */
    private String dictId;
    /**
     * Category label. The item-click handler compares it against fixed literals to pick an action,
     * and it is also handed to the adapter.
     */
    private String name;
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    /**
     * Shared with the adapter by reference, so rows change only through clear or addAll on this
     * instance followed by notifyDataSetChanged. Assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<MaterialResBean> mMaterialResBeans = new ArrayList<>();
    private PullToProcessStateListView mListView;
    /**
     * One-based page to request next. It moves forward only after a page that returned at least
     * one item.
     */
    private int pageNumber = 1;
    private int pageSize = 20;
    private EduBaseFmListAdapter mEduBaseFmListAdapter;
    private ImageLoader imageLoader;


    public String getDictId() {
        return dictId;
    }

    public String getName() {
        return name;
    }

    /**
     * Needed so the system can re-instantiate the fragment; the fields are then filled from the
     * arguments in onCreateView.
     */
    public EduBaseFm() {
    }

    /**
     * dictId is sent as dictCode. name must not be null, because clicks compare it with equals.
     * Both are kept in the arguments too, so a fragment the system recreates gets them back.
     */
    public EduBaseFm(String dictId, String name) {
        this.dictId = dictId;
        this.name = name;
        Bundle args = new Bundle();
        args.putString("dictId", dictId);
        args.putString("name", name);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fields are re-read from the arguments on every view creation, which lets a fragment
        // rebuilt through the no-argument constructor recover its category.
        dictId = getArguments().getString("dictId");
        name = getArguments().getString("name");
        View view = inflater.inflate(R.layout.fm_edu_base, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mListView = (PullToProcessStateListView) view.findViewById(R.id.id_pull_to_process_list_view);
        // Built on the shared request queue with a fresh bitmap cache each time the view is
        // created, then handed to the adapter for row images.
        imageLoader = new ImageLoader(mVolleyManager.mRequestQueue, new VolleyBitmapCache());
        mEduBaseFmListAdapter = new EduBaseFmListAdapter(getActivity(), mMaterialResBeans, name, imageLoader);
        mListView.setAdapter(mEduBaseFmListAdapter);
        // Starts in PreLoad; the callbacks in lazyLoad later switch it to Succeed or TimeOut.
        mListView.setProcessState(PullToProcessStateListView.ProcessState.PreLoad);
        initListener(mListView);

        //ListView 点击事件----点击资源进入到对应资源界面
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //应用和游戏专用
                String packageName = mMaterialResBeans.get(position).getHref();

                // A name that matches none of the four literals makes a tap do nothing.
                if (name.equals("幼儿视频")) {
                    // Passes the item's videoId, resourceId, title and introduction to
                    // PlayerActivity.
                    Intent intent = new Intent();
                    //调用优酷播放视频
                    intent.putExtra("vid", mMaterialResBeans.get(position).getVideoId());
                    intent.putExtra("resourceId", mMaterialResBeans.get(position).getResourceId());
                    intent.putExtra("title", mMaterialResBeans.get(position).getTitle());
                    intent.putExtra("introduction", mMaterialResBeans.get(position).getIntroduction());
                    intent.setClass(getActivity(), PlayerActivity.class);
                    getActivity().startActivity(intent);
                } else if (name.equals("应用资源")) {
                    // Launches the package when it is installed; otherwise sends the user to the
                    // market entry for that same package name.
                    if (AppMarketUtils.isAppInstalled(getActivity(), packageName)) {
                        AppMarketUtils.doStartApplicationWithPackageName(getActivity(), packageName);
                    } else {
                        //未安装时跳转到应用市场
                        AppMarketUtils.GoMarket(getActivity(), packageName);
                    }
                } else if (name.equals("网站资源")) {
                    // The item's href is opened in LinkActivity together with its title.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LinkActivity.class);
                    intent.putExtra("link", mMaterialResBeans.get(position).getHref());
                    intent.putExtra("title", mMaterialResBeans.get(position).getTitle());
                    getActivity().startActivity(intent);

                } else if (name.equals("游戏资源")) {
                    //游戏类
                    if (AppMarketUtils.isAppInstalled(getActivity(), packageName)) {
                        // Same install-or-market handling as the "应用资源" branch, again using href
                        // as the package name.
                        AppMarketUtils.doStartApplicationWithPackageName(getActivity(), packageName);
                    } else {
                        AppMarketUtils.GoMarket(getActivity(), packageName);
                    }
                }
            }
        });

    }

    private void initListener(PullToProcessStateListView listView) {
        listView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.PullType pullType) {
                        //启动下拉刷新， 页面数初始化
                        pageNumber = 1;
                        // Clearing and notifying before the request makes the old rows disappear
                        // at once, so page one's result is appended to an empty list instead of
                        // after stale rows.
                        if (mMaterialResBeans != null) {
                            mMaterialResBeans.clear();
                            mEduBaseFmListAdapter.notifyDataSetChanged();
                        }
                        lazyLoad();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.PullType pullType) {
                        // No reset here, because pageNumber already points past the last non-empty
                        // page. After two full pages of 20 it is 3, so this asks for page 3. If
                        // that page comes back empty, pageNumber stays 3 and the next pull-up asks
                        // for page 3 again.
                        lazyLoad();
                    }
                });
    }

    @Override
    protected void lazyLoad() {
        Log.d("EduBaseFm", "网络请求");
        String url = Constants.SERVER + Constants.MATERIALLIST;
        HashMap<String, String> map = new HashMap<>();
        Log.d("EduBaseFm", "dictCode :" + dictId);
        // The form fields dictCode, pageNum and pageSize are posted to Constants.SERVER plus
        // Constants.MATERIALLIST.
        map.put("dictCode", dictId);
        map.put("pageNum", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        //post请求
        mVolleyManager.postString(url, map, "edubasefm", new NetResult() {
            @Override
            public void onFailure(VolleyError error) {
                // A failure is logged and shown as a time-out. The list and pageNumber are left as
                // they were.
                Log.e("EduBaseFm", "网络请求失败");
                mListView.setProcessState(PullToProcessStateListView.ProcessState.TimeOut);
            }

            @Override
            public void onSucceed(Object response) {
                Log.d("EduBaseFm", "reponse ---->" + response.toString());
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                // MaterialResBean elements inside the list rather than untyped maps.
                Type type = new TypeToken<ResponseBean<List<MaterialResBean>>>() {
                }.getType();
                ResponseBean<List<MaterialResBean>> responseBean = gson.fromJson(response.toString(), type);
                List<MaterialResBean> pieceMaterialResBean = responseBean.getData();
                String msg = responseBean.getMsg();
                Log.d("EduBaseFm", "msg :" + msg);
                // An empty or missing data list leaves both the list and pageNumber unchanged, but
                // the state below is still set to Succeed.
                if (pieceMaterialResBean != null && pieceMaterialResBean.size() > 0) {
                    mMaterialResBeans.addAll(pieceMaterialResBean);
                    mEduBaseFmListAdapter.notifyDataSetChanged();
                    pageNumber++;
                }
                mListView.setProcessState(PullToProcessStateListView.ProcessState.Succeed);
            }
        });
    }

}
