/*
 * Shows a grid of apps and folders fetched from the server, and lets the user browse the folder
 * tree, open or fetch apps, and step back up. initData loads one folder's items into appList,
 * which the grid adapter renders, and records that folder in folderId. Tapping a folder raises
 * level, stores its title in titleMap and loads its children. backClick lowers level, restores the
 * stored title and reloads the parent. It takes the parent id from the items' grandfather id or,
 * for an empty folder, from grandID saved on the way in. When no parent id is known, the screen
 * closes.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.AppInfoBean;
import com.syvonex.wisdomforparents.model.bean.ResponseBean;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.adapter.AppGridAdapter;
import com.syvonex.wisdomforparents.ui.adapter.VolleyBitmapCache;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.BaseTitleBar;
import com.syvonex.wisdomforparents.utills.AppMarketUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**应用中心
 */
public class AppCenter extends BaseActivity implements View.OnClickListener {

    private List<AppInfoBean> appList = new ArrayList<>();
    private GridView mGridView;
    private AppGridAdapter mAppGridAdapter;
    private ImageLoader mImageLoader;
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    private BaseTitleBar mBaseTitleBar;
    /**
     * Forces the very first load to the root id "-1", whatever id is passed in.
     */
    private boolean first = true;
    private String grandID = null;
    /** The folder whose items the grid shows; back from an empty folder returns to it. */
    private String folderId = "-1";
    /**
     * Depth of the folder shown, starting at 1 for the root; it is the key into titleMap.
     */
    private int level = 1;

    /**
     * Title for each depth, so going back can restore the parent's title. Entries deeper than the
     * current level stay in the map and are overwritten when that depth is entered again.
     */
    private Map<Integer, String> titleMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_center);
        initViews();
        initData("-1");
    }

    private void initData(String id) {
        Map<String, String> map = new HashMap<String, String>();
        if (first) {
            map.put("parentId", "-1");
            first = false;
        } else {
            map.put("parentId", id);
        }
        // belongTo is sent as "1" on every request.
        map.put("belongTo", "1");
        // Read back from the map so that the forced root case also records "-1" as the current
        // folder.
        folderId = map.get("parentId");
        String url = Constants.SERVER + Constants.APPLIST;

        mVolleyManager.getString(url, map, "applist", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Log.e("appcenter_dev", "网络访问失败");
            }

            @Override
            public void onSucceed(String response) {
                Gson gson = new Gson();
                Log.d("appcenter_dev", "response ---->" + response);
                Type type = new TypeToken<ResponseBean<List<AppInfoBean>>>() {
                }.getType();

                // The TypeToken keeps the List<AppInfoBean> element type for Gson, which a plain
                // class literal would lose through erasure.
                ResponseBean<List<AppInfoBean>> responses = gson.fromJson(response, type);
                List<AppInfoBean> appInfoBeans = responses.getData();
                // A null or empty list empties the grid: the folder opened has nothing in it.
                appList.clear();
                if (appInfoBeans != null && appInfoBeans.size() > 0) {
                    appList.addAll(appInfoBeans);
                }
                mAppGridAdapter.notifyDataSetChanged();

            }
        });

    }

    private void initViews() {
        mBaseTitleBar = (BaseTitleBar) findViewById(R.id.id_base_bar);
        mBaseTitleBar.setTitleName("应用中心");
        mBaseTitleBar.setTitleTextColor(Color.parseColor("#ffffffff"));
        mBaseTitleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppCenter.this.finish();

            }
        });
        mBaseTitleBar.setRightBtnVisible(true);
        // A view keeps one click listener, so this one replaces the listener set above. The left
        // button therefore runs backClick instead of finishing directly.
        mBaseTitleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backClick();
            }
        });
        titleMap.put(level, "应用中心");
        // The image loader shares the manager's request queue and is passed to the adapter.
        mImageLoader = new ImageLoader(mVolleyManager.mRequestQueue, new VolleyBitmapCache());
        mGridView = (GridView) findViewById(R.id.app_list_grid);

        mAppGridAdapter = new AppGridAdapter(appList, this, mImageLoader);
        mGridView.setAdapter(mAppGridAdapter);
        mGridView.setOnItemClickListener(itemClickListener);

    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Log.d("appcenter_dev", "position :" + position);
            AppInfoBean appInfoBean = appList.get(position);
            // An item named "卸载" is matched by name before its type is read, and opens the
            // system's installed-apps settings.
            if (appInfoBean.getName().equals("卸载")) {
                startActivity(new Intent(
                        android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
            } else if (Integer.parseInt(appInfoBean.getType()) == 0) {
                level++;
                titleMap.put(level, appInfoBean.getName());
                mBaseTitleBar.setTitleName(appInfoBean.getName());
                String listId = appInfoBean.getId();
                // An empty folder has no item whose grandfather id leads back here.
                grandID = folderId;
                initData(listId);
            } else if (Integer.parseInt(appInfoBean.getType()) == 1) {
                // For apps, the download URL field holds either a package name or, when urlType is
                // "1", a web address. It is always checked as an installed package name first.
                String packageName = appInfoBean.getDownloadUrl();
                if (AppMarketUtils.isAppInstalled(AppCenter.this, packageName)) {
                    //已安装打开应用
                    AppMarketUtils.doStartApplicationWithPackageName(AppCenter.this, packageName);
                } else {
                    //未安装时打开下载地址或跳转到应用市场
                    if (appInfoBean.urlType.equals("1")) {
                        if (!packageName.startsWith("http://") && !packageName.startsWith("https://")) {
                            packageName = "http://" + packageName;
                        }
                        Uri uri = Uri.parse(packageName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        AppMarketUtils.GoMarket(AppCenter.this, packageName);
                    }
                }
            }
        }
    };

    private void backClick() {
        // The first item's grandfather id is used as the parent of the previous level. This relies
        // on every item in the list sharing it. An empty list keeps the folder it was opened from.
        if (appList != null && appList.size() > 0) {
            grandID = appList.get(0).getGrandFatherId();
            Log.d("appcenter_dev", "parentId" + grandID);
        }
        // Example: from the root (level 1, folderId "-1") open an empty folder, which sets grandID
        // to "-1" and level to 2. Back finds no items, so grandID stays "-1". It drops to level 1,
        // restores the root title and reloads "-1".
        level--;
        // The loop has the same effect as looking up level in titleMap. If no title is stored for
        // the new level, the current title stays.
        for (Map.Entry<Integer, String> entry : titleMap.entrySet()) {
            int tempLevel = entry.getKey();
            String tempTitleName = entry.getValue();
            if (tempLevel == level) {
                mBaseTitleBar.setTitleName(tempTitleName);
            }
        }
        // A null or empty parent id closes the screen. This happens, for example, when the root is
        // empty and nothing has set grandID yet.
        if (grandID != null && !grandID.equals("")) {
            initData(grandID);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

    }

}
