/*
 * Shows the student's teach-corner entries of type "1" and narrows them with three chained
 * pickers: subject, then term, then class name. When the fragment is first made visible, lazyLoad
 * asks the server for the subject options and the unfiltered list. Picking an option stores its pk
 * in the matching id field, blanks the ids below it, requests the next level's options with that
 * pk as "fk", and posts all three ids again through initData. Each popup is built on its button's
 * first click around one of the three option lists, and addPopList refills those same lists and
 * refreshes the popup's adapter.
 */
package com.syvonex.wisdomforparents.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.ResponseBean;
import com.syvonex.wisdomforparents.model.bean.TeachCornerBean;
import com.syvonex.wisdomforparents.model.bean.TeachSelfPopListBean;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.adapter.TeachCornerAdapter;
import com.syvonex.wisdomforparents.ui.adapter.TeachPlanPopSelAd;
import com.syvonex.wisdomforparents.ui.view.IconButton;
import com.syvonex.wisdomforparents.ui.view.ListWindow;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelfTeachFm extends LazyFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    /**
     * Option lists for the three pickers. These list objects are handed to ListWindow on first
     * click and are only cleared and refilled, never reassigned.
     */
    private List<TeachSelfPopListBean> subjectList = new ArrayList<>();
    private List<TeachSelfPopListBean> termList = new ArrayList<>();
    private List<TeachSelfPopListBean> classNameList  = new ArrayList<>();
    private PullToProcessStateListView mListView;
    private TeachCornerAdapter teachCornerAdapter;
    /**
     * Rows bound to the adapter in initViews and refilled in place by initData.
     */
    private List<TeachCornerBean> teachCornerBeans = new ArrayList<>();


    private IconButton subjectBtn;
    private IconButton termBtn;
    private IconButton classNameBtn;

    private ListWindow subjectPop;
    private ListWindow termPop;
    private ListWindow classNamePop;

    /**
     * Filter ids posted by initData. They start empty, and picking a higher level resets the lower
     * ones to empty.
     */
    private String subjectIdStr = "";
    private String termIdStr = "";
    private String classnameIdStr = "";

    /**
     * Passed as TeachCornerAdapter's first argument; SynTeachFm passes 0 in the same place.
     */
    private int selfTeach=1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_self_teach, null);
        initViews(view);
        return view;
    }

    /**
     * Wires the three picker buttons to onClick and binds the adapter to teachCornerBeans before
     * any data has arrived.
     */
    private void initViews(View view) {
        subjectBtn = (IconButton) view.findViewById(R.id.id_self_teach_subclass);
        termBtn = (IconButton) view.findViewById(R.id.id_self_teach_number_of_peroid);
        classNameBtn = (IconButton) view.findViewById(R.id.id_self_teach_class_name);
        subjectBtn.setOnClickListener(this);
        termBtn.setOnClickListener(this);
        classNameBtn.setOnClickListener(this);
        mListView = (PullToProcessStateListView) view.findViewById(R.id.id_self_teach_listview);
        teachCornerAdapter = new TeachCornerAdapter(selfTeach,teachCornerBeans, getActivity());
        mListView.setAdapter(teachCornerAdapter);
    }

    /**
     * Loads the first level of options with an empty fk, and loads the list while all three ids
     * are still empty.
     */
    @Override
    protected void lazyLoad() {
        getPopList("subject", "");
        initData();
    }

    /**
     * Posts the current filter ids with type "1" and replaces the shown rows with the reply.
     */
    private void initData() {
        String url = Constants.SERVER + Constants.TEACH_CORNER_LIST;
        Map<String, String> map = new HashMap<>();
        map.put("stuId", Constants.getmStuListEntity().getStuId());
        map.put("type", "1");
        map.put("subjectId",subjectIdStr);
        map.put("termId",termIdStr);
        map.put("classnameId",classnameIdStr);
        mVolleyManager.postString(url, map, "seltTeachFm", new NetResult() {
            @Override
            public void onFailure(VolleyError error) {
                Log.e("appdev","网络访问异常");
            }

            @Override
            public void onSucceed(Object response) {
                Log.d("appdev","initData response -- >" + response.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<ResponseBean<List<TeachCornerBean>>>(){}.getType();
                ResponseBean<List<TeachCornerBean>> responseBean = gson.fromJson(response.toString(),type);
                List<TeachCornerBean> temp = responseBean.getData();
                // An empty or missing data list leaves the previous rows on screen. For example, a
                // subject with no entries still shows the last result.
                if(temp != null && temp.size() > 0){
                    teachCornerBeans.clear();
                    teachCornerBeans.addAll(temp);
                    teachCornerAdapter.notifyDataSetChanged();
                }
                // Set after any parsed reply, with or without rows. A failed request only logs and
                // leaves the list state unchanged.
                mListView.setProcessState(PullToProcessStateListView.ProcessState.Succeed);
            }
        });
    }

    /**
     * Fetches one level's options ("subject", "term" or "classname") under the parent pk in id,
     * which is sent as "fk". The parameter is final so the anonymous callback can route the reply
     * to addPopList.
     */
    public void getPopList(final String classification, String id){
        String url = Constants.SERVER + Constants.TEACH_SELF_POP_LIST;
        Map<String, String> map = new HashMap<>();
        map.put("type", classification);
        Log.d("appdev","fk --->" + id);
        map.put("fk", id);
        mVolleyManager.getString(url, map,"SelfTeachFm", new NetResult() {
            @Override
            public void onFailure(VolleyError error) {

            }

            @Override
            public void onSucceed(Object response) {
                Log.d("appdev","response --->" + response.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<ResponseBean<List<TeachSelfPopListBean>>>(){}.getType();
                ResponseBean<List<TeachSelfPopListBean>> responseBean = gson.fromJson(response.toString(),type);
                List<TeachSelfPopListBean> temp = responseBean.getData();
                // An empty or missing reply leaves that level's list as it was. For term and class
                // name, that is the state onItemClick left it in after clearing it.
                if(temp != null && temp.size() > 0){
                    addPopList(temp, classification);
                }
            }
        });
    }

    // Each list starts with an "all" entry that has an empty id
    private void addPopList(List<TeachSelfPopListBean> lists,String type){
        // A type that matches no branch is ignored. The popup adapter is refreshed only once that
        // popup exists; until then the list is simply filled, and the popup is built from it
        // later.
        if(type.equals("subject")){
            subjectList.clear();
            subjectList.add(new TeachSelfPopListBean("", "全部"));
            subjectList.addAll(lists);
            if(subjectPop != null){
                ((TeachPlanPopSelAd)subjectPop.getListView().getAdapter()).notifyDataSetChanged();
            }
        }else if(type.equals("term")){
            termList.clear();
            termList.add(new TeachSelfPopListBean("", "全部"));
            termList.addAll(lists);
            if(termPop != null) {
                ((TeachPlanPopSelAd)termPop.getListView().getAdapter()).notifyDataSetChanged();
            }
        }else if(type.equals("classname")){
            classNameList.clear();
            classNameList.add(new TeachSelfPopListBean("", "全部"));
            classNameList.addAll(lists);
            if(classNamePop != null) {
                ((TeachPlanPopSelAd)classNamePop.getListView().getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * The first click builds and shows a button's popup; later clicks reshow the same instance, so
     * each popup is created at most once per fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_self_teach_subclass:
                if(subjectPop == null) {
                    subjectPop = getPopupWindow(v, subjectList);
                }
                else
                    subjectPop.show();
                break;
            case R.id.id_self_teach_number_of_peroid:
                Log.d("appdev","term click");
                if(termPop == null)
                    termPop = getPopupWindow(v, termList);
                else {
                    termPop.show();
                }
                break;
            case R.id.id_self_teach_class_name:
                Log.d("appdev","classname click");
                if(classNamePop == null)
                    classNamePop = getPopupWindow(v, classNameList);
                else
                    classNamePop.show();
                break;
        }
    }

    /**
     * Registers this fragment as both the dismiss listener and the item listener, so onItemClick
     * must tell the three popups apart by their list views.
     */
    private ListWindow getPopupWindow(View v, List<TeachSelfPopListBean> list){
        ListWindow popupWindow;
        popupWindow = new ListWindow(v,list,getActivity());
        popupWindow.setOnDismissListener(this);
        popupWindow.setItemClickListener(this);
        popupWindow.show();
        return popupWindow;
    }

    @Override
    public void onDismiss() {

    }

    /**
     * Matches parent against each built popup's list view. Position indexes that level's option
     * list, where 0 is the leading all entry.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(subjectPop != null && parent == subjectPop.getListView()){
            ((TeachPlanPopSelAd)subjectPop.getListView().getAdapter()).setCurPosition(position);
            // The subject's pk becomes the fk for the term options, and term and class name are
            // reset so the reload below filters by subject only. For example, position 0 sends an
            // empty fk and also clears the subject filter.
            getPopList("term", subjectList.get(position).getPk() + "");
            subjectIdStr = subjectList.get(position).getPk();
            termIdStr = "";
            classnameIdStr = "";
            subjectBtn.setText(subjectList.get(position).getName());
            // Term becomes clickable once a subject is chosen, and the class name options are
            // dropped along with the old term.
            termBtn.setClickable(true);
            termList.clear();
            classNameList.clear();
            subjectPop.dismiss();
            initData();
        }else if(termPop != null && parent == termPop.getListView()){
            ((TeachPlanPopSelAd)termPop.getListView().getAdapter()).setCurPosition(position);
            // The same step one level down: the term pk fetches the class name options, and only
            // the class name filter is reset.
            getPopList("classname", termList.get(position).getPk() + "");
            termIdStr = termList.get(position).getPk();
            classnameIdStr = "";
            termBtn.setText(termList.get(position).getName());
            classNameBtn.setClickable(true);
            classNameList.clear();
            termPop.dismiss();
            initData();
        }else if(classNamePop != null && parent == classNamePop.getListView()){
            ((TeachPlanPopSelAd)classNamePop.getListView().getAdapter()).setCurPosition(position);
            // The last level requests no further options; it only sets its id, updates the button
            // text and reloads the list.
            classnameIdStr = classNameList.get(position).getPk();
            classNameBtn.setText(classNameList.get(position).getName());
            classNamePop.dismiss();
            initData();
        }
    }
}
