/*
 * Shows family relation categories from the server in a two-column grid and opens
 * ShareSelectResultActivity with the chosen relation. onCreate binds the views and adapter first,
 * then requests the category list with fcode set to family. A non-empty reply replaces the
 * adapter's backing list. Tapping a cell passes its name and dictId with customRelative false. The
 * other-relation button opens a dialog, and text passed to dialogSureClick is forwarded with
 * customRelative true and no dictId.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.EduTabBean;
import com.syvonex.wisdomforparents.model.bean.ResponseBean;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.adapter.VolleyBitmapCache;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.BaseTitleBar;
import com.syvonex.wisdomforparents.ui.view.DividerGridItemDecoration;
import com.syvonex.wisdomforparents.ui.view.OnItemClickListener;
import com.syvonex.wisdomforparents.utills.DialogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectShareActivity extends BaseActivity implements OnItemClickListener,View.OnClickListener {
    private BaseTitleBar mBaseTitleBar;
    private RecyclerView recyclerView;
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    private ImageLoader imageLoader;
    /**
     * Backing list of the adapter; only cleared and refilled, never replaced, so the adapter keeps
     * reading the same instance.
     */
    private List<EduTabBean> list = new ArrayList<>();
    private MyAdapter myAdapter;
    /**
     * Kept to convert the dialog's size from dp to pixels.
     */
    private DisplayMetrics dm;
    private TextView otherRelationBtn;
    private Dialog relationDailog;

    /**
     * Set to false on the first item click and never set back; dialogSureClick passes a literal
     * true rather than this field.
     */
    private boolean customRelative = true; // 默认自定义亲属关系

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_share);
        // initViews must run first: the response handler calls myAdapter.notifyDataSetChanged, and
        // binding needs imageLoader.
        initViews();
        initData();
    }

    private void initData() {
        String url = Constants.SERVER + Constants.MATERIALCLASSLIST;
        Map<String,String> map = new HashMap<>();
        map.put("fcode","family");
        mVolleyManager.getString(url, map, "selectShare", new NetResult() {
            @Override
            public void onFailure(VolleyError error) {
                Log.e("SelectShare","网络访问失败");
            }

            @Override
            public void onSucceed(Object res) {
                Log.d("SelectShare","response ---->" + res);
                Gson gson = new Gson();
                Type type = new TypeToken<ResponseBean<List<EduTabBean>>>() {}.getType();

                // An empty body parses to null and a page that is no JSON throws; both keep the
                // current items.
                ResponseBean<List<EduTabBean>> responseBean = null;
                try {
                    responseBean = gson.fromJson(res.toString(), type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                List<EduTabBean> calls = responseBean == null ? null : responseBean.getData();

                // An empty list also keeps the old items, so a failed, unparsable or empty reply
                // never blanks the grid.
                if (calls != null && calls.size() > 0) {
                    list.clear();
                    list.addAll(calls);
                    myAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initViews() {
        dm = getResources().getDisplayMetrics();
        mBaseTitleBar = (BaseTitleBar) findViewById(R.id.id_base_title_bar);
        mBaseTitleBar.setTitleName(getString(R.string.relative_choose));
        mBaseTitleBar.setRightBtnVisible(true);
        mBaseTitleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.id_select_share_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this));

        myAdapter = new MyAdapter(this);
        // Built before setAdapter; onBindViewHolder passes it to every NetworkImageView.
        imageLoader = new ImageLoader(mVolleyManager.mRequestQueue, new VolleyBitmapCache());
        recyclerView.setAdapter(myAdapter);

        otherRelationBtn = (TextView) findViewById(R.id.id_other_relation_btn);
        otherRelationBtn.setOnClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.d("SelectShare","itemclick");
        Intent intent = new Intent();
        customRelative = false;
        intent.putExtra("customRelative",customRelative);
        // position comes from getLayoutPosition at click time, so it indexes list directly.
        intent.putExtra("relative",list.get(position).getName());

        intent.putExtra("dictId",list.get(position).getDictId());
        intent.setClass(this,ShareSelectResultActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onClick(View v) {
       switch (v.getId()) {
           case R.id.id_other_relation_btn:
               showEditDialog();
               break;
       }
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{
        private OnItemClickListener onItemClickListener;

        public MyAdapter(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(SelectShareActivity.this)
                        .inflate(R.layout.share_select_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            Log.d("SelectShare","list.get(position).getName() = " + list.get(position).getName());
            holder.tv.setText(list.get(position).getName());
            Log.d("SelectShare","url -- > " + list.get(position).getHeadImgUrl());
            // Image paths are appended to SERVER, e.g. a headImgUrl of "/img/a.png" is requested
            // as SERVER followed by "/img/a.png".
            holder.networkImageView.setImageUrl(Constants.SERVER + list.get(position).getHeadImgUrl(),
                    imageLoader);
            if (onItemClickListener != null) {
                // A new listener is set on each bind; the position is read when clicked rather
                // than captured from the bound position, so it follows the holder if items shift.
                holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        // holder.tv is passed as the view, not the layout that was tapped.
                        onItemClickListener.onItemClick(holder.tv,pos);
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

         class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv;
            NetworkImageView networkImageView;
           RelativeLayout relativeLayout;
            public MyViewHolder(View itemView) {
                super(itemView);
                tv = (TextView) itemView.findViewById(R.id.share_select_item_tv);
                networkImageView = (NetworkImageView) itemView.findViewById(R.id.share_select_item_icon);
                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.share_item_type_1_rl);
            }
        }
    }

    private void showEditDialog() {
        relationDailog = DialogUtils.createRelationDialog(this);
        relationDailog.show();
        WindowManager.LayoutParams params =
                relationDailog.getWindow().getAttributes();
        // A fixed 280 by 204 dp converted with the screen density, e.g. density 2.0 gives 560 by
        // 408 pixels; the casts drop fractions, and the size is applied after show().
        params.width = (int) (280 * dm.density);
        params.height = (int) (204 * dm.density);
        relationDailog.getWindow().setAttributes(params);
    }

    public void dialogSureClick(String relationStr) {
        // Empty text shows a toast and keeps the dialog open; non-empty text starts the result
        // screen and then dismisses the dialog if one was created.
        if (!TextUtils.isEmpty(relationStr)) {
            Intent intent = new Intent();
            intent.putExtra("relative",relationStr);
            intent.putExtra("customRelative", true);
            intent.setClass(this, ShareSelectResultActivity.class);
            startActivity(intent);
            if (relationDailog != null) {
                relationDailog.dismiss();
            }
        } else {
            Toast.makeText(SelectShareActivity.this,"没有你输入的称谓，不妨试试其他亲属",Toast.LENGTH_SHORT).show();
        }
    }
}
