/*
 * Shows the relatives who share access to the current student's account in a list, and lets the
 * user unbind selected ones. initData loads the list from the server into mFamilyInfoBeans, which
 * is the same list TypeValueAdapter displays. The title bar's right button switches an unbind mode
 * on and off by flagging every entry and showing the action button. The ChangeActionUnbundBg
 * callbacks update that button from each entry's selected state. The button opens a dialog, and
 * unBindDialogUnBindClick posts the selected user ids and reloads the list on success.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.FamilyInfoBean;
import com.syvonex.wisdomforparents.model.bean.Login;
import com.syvonex.wisdomforparents.model.bean.RelativeShareData;
import com.syvonex.wisdomforparents.model.bean.ResponseBean;
import com.syvonex.wisdomforparents.model.bean.StuClass;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.adapter.TypeValueAdapter;
import com.syvonex.wisdomforparents.ui.adapter.VolleyBitmapCache;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.BaseTitleBar;
import com.syvonex.wisdomforparents.utills.DialogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 亲友共享界面
 */
public class RelativeShareActivity extends BaseActivity implements View.OnClickListener, TypeValueAdapter.ChangeActionUnbundBg {

    /**
     * Read once in initViews; showUnbundDialog uses its density to turn dp sizes into pixels.
     */
    private DisplayMetrics dm;
    private BaseTitleBar mBaseTitleBar;
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    private TypeValueAdapter mTypeValueAdapter;
    /**
     * This exact instance is handed to the adapter in initViews, so it is only cleared and
     * refilled, never reassigned; a new list would not reach the adapter.
     */
    private List<FamilyInfoBean> mFamilyInfoBeans = new ArrayList<FamilyInfoBean>();
    private ImageLoader imageLoader;
    private ListView mListView;
    private TextView addRelativeTv;

    /**
     * Row clicks have no effect here; selection lives in each FamilyInfoBean's state flag, which
     * the unbind and callback methods read.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }
    };

    private Button unbundActionBtn;
    private Dialog unbundDialog = null;
    /**
     * Comma-joined user ids of the latest unbind request, rebuilt on every confirm.
     */
    private String unbundIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relative_share);
        // initViews must run first, because initData's success callback notifies
        // mTypeValueAdapter, which initViews creates.
        initViews();
        initData();
    }

    private void initViews() {
        dm = getResources().getDisplayMetrics();
        mBaseTitleBar = (BaseTitleBar) findViewById(R.id.id_base_title_bar);
        mBaseTitleBar.setTitleName(getResources().getString(R.string.relative_share_title));
        mBaseTitleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBaseTitleBar.getRightBtn().setText(getResources().getString(R.string.relative_share_unbund));
        mBaseTitleBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unBund();
            }
        });
        mListView = (ListView) findViewById(R.id.id_relative_share_grid);
        mListView.setOnItemClickListener(itemClickListener);
        // The image loader uses the singleton's request queue, so image downloads share the queue
        // with the API calls.
        imageLoader = new ImageLoader(this.mVolleyManager.mRequestQueue, new VolleyBitmapCache());

        mTypeValueAdapter = new TypeValueAdapter(this, mFamilyInfoBeans, imageLoader);
        mListView.setAdapter(mTypeValueAdapter);

        addRelativeTv = (TextView) findViewById(R.id.id_relative_share_add);
        addRelativeTv.setOnClickListener(this);

        unbundActionBtn = (Button) findViewById(R.id.id_action_unbund_btn);
        unbundActionBtn.setOnClickListener(this);

    }

    private void initData() {
        // Sends the logged-in user id and the selected student id from Constants, so both must be
        // set before this screen opens; otherwise getData() or getStuId() is called on null.
        String url = Constants.SERVER + Constants.RELATIVE_SHARE;
        Map<String, String> map = new HashMap<String, String>();
        Login.DataEntity dataEntity = Constants.getLogin().getData();
        StuClass.DataEntity.StuListEntity stuListEntity = Constants.getmStuListEntity();
        map.put("userId", dataEntity.getUserId());
        map.put("stuId", stuListEntity.getStuId());

        mVolleyManager.postString(url, map, "relativeShare", new NetResult() {
            @Override
            public void onFailure(VolleyError error) {
                Log.e("appdebug", "网络请求失败");
            }

            @Override
            public void onSucceed(Object result) {
                Log.d("appdebug", "response ---->" + result.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<ResponseBean<RelativeShareData>>() {
                }.getType();
                // The TypeToken keeps the generic RelativeShareData parameter, so getData() yields
                // that type to read the invitation list from.
                ResponseBean<RelativeShareData> responseData = gson.fromJson(result.toString(), type);
                // The rows on screen are replaced by the response's list. An empty or null
                // invitation list leaves no rows, e.g. after the last relative was unbound.
                List<FamilyInfoBean> lists = responseData.getData().getFamilyInvitList();
                mFamilyInfoBeans.clear();
                if (lists != null) {
                    mFamilyInfoBeans.addAll(lists);
                }
                mTypeValueAdapter.notifyDataSetChanged();
            }
        });
    }

    private void unBund() {
        // The mode is read back from the button's text. When it reads "取消", unbind mode is on, and
        // this branch leaves it by clearing every entry's unbind flag and selection, so no stale
        // ticks survive into the next round.
        if (mBaseTitleBar.getRightBtn().getText().toString().equals("取消")) {
            mBaseTitleBar.getRightBtn().setText(getResources().getString(R.string.relative_share_unbund));
            unbundActionBtn.setVisibility(View.INVISIBLE);
            if (mFamilyInfoBeans != null && mFamilyInfoBeans.size() > 0) {
                for (FamilyInfoBean familyInfoBean : mFamilyInfoBeans) {
                    familyInfoBean.setUnBund(0);
                    familyInfoBean.setState(false);
                }
            }
            mTypeValueAdapter.notifyDataSetChanged();
        } else {
            // Entering unbind mode relabels the button with the cancel string and shows the action
            // button. It sets each entry's unBund flag to 1 but leaves existing selections as they
            // are; notifyDataSetChanged then redraws the rows with the new flags.
            mBaseTitleBar.getRightBtn().setText(getResources().getString(R.string.cancel));
            unbundActionBtn.setVisibility(View.VISIBLE);
            if (mFamilyInfoBeans != null && mFamilyInfoBeans.size() > 0) {
                for (FamilyInfoBean familyInfoBean : mFamilyInfoBeans) {
                    familyInfoBean.setUnBund(1);
                }
            }
            mTypeValueAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_relative_share_add:
                Intent intent = new Intent();
                // Started with startActivity, so no result comes back to this screen.
                intent.setClass(RelativeShareActivity.this, SelectShareActivity.class);
                startActivity(intent);
                break;
            case R.id.id_action_unbund_btn:
                Log.d("appdebug", "解绑");
                showUnbundDialog();
                break;
            default:
                break;
        }
    }

    private void showUnbundDialog() {
        // Built once and reused on later taps.
        if (unbundDialog == null) {
            unbundDialog = DialogUtils.createUnBindDialog(this);
        }
        unbundDialog.show();
        WindowManager.LayoutParams params = unbundDialog.getWindow().getAttributes();
        // Fixed at 240×120 dp: at density 2.0 this gives 480×240 pixels, applied after the dialog
        // is shown.
        params.width = (int) (240 * dm.density);
        params.height = (int) (120 * dm.density);
        unbundDialog.getWindow().setAttributes(params);
    }


    /**
     * Joins the user ids of entries whose state is true with commas, in list order, then sends
     * them and closes the dialog. Example: states true, false, true over ids a, b, c. For a, the
     * id and a comma are appended because index 0 is not the last; b is skipped; c is at the last
     * index, so no comma follows, giving "a,c". With no selection the empty string is still sent.
     */
    public void unBindDialogUnBindClick() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mFamilyInfoBeans.size(); i++) {
            if (mFamilyInfoBeans.get(i).isState()) {
                Log.d("appdebug", "position 绑定" + i);
                Log.d("appdebug", "userId" + mFamilyInfoBeans.get(i).getUserId());
                sb.append(mFamilyInfoBeans.get(i).getUserId());
                if (i != mFamilyInfoBeans.size() - 1) {
                    sb.append(",");
                }
            } else {
                Log.d("appdebug", "position 没绑定" + i);
            }
        }
        unbundIds = sb.toString();
        Log.d("appdebug", "unbundIds ----- > " + unbundIds);
        serViceUnbund(unbundIds);
        // Dismissed right after the request is queued, without waiting for the response.
        unbundDialog.dismiss();
    }

    private void serViceUnbund(String unbundIds) {
        String url = Constants.SERVER + Constants.RELATIVE_UNBUND;
        Map<String, String> map = new HashMap<String, String>();
        // All ids go in one parameter of a single request.
        map.put("userIds", unbundIds);
        mVolleyManager.postString(url, map, "RelativeShareActivity", new NetResult() {
            @Override
            public void onFailure(VolleyError error) {
                Log.d("appdebug", "网络访问失败");
            }

            @Override
            public void onSucceed(Object result) {
                Log.d("appdebug", "response --- >" + result.toString());
                Gson gson = new Gson();
                ResponseBean responseBean = new ResponseBean();
                Type type = new TypeToken<ResponseBean>() {
                }.getType();
                responseBean = gson.fromJson(result.toString(), type);
                String msg = responseBean.getMsg();
                Log.d("appdebug", "msg :" + msg);
                // Only -1 and 200 act: -1 just shows the server message, and any other code only
                // reaches the log.
                switch (responseBean.getCode()) {
                    case -1:
                        Toast.makeText(RelativeShareActivity.this, msg, Toast.LENGTH_SHORT).show();
                        break;
                    case 200:
                        Toast.makeText(RelativeShareActivity.this, msg, Toast.LENGTH_SHORT).show();
                        // On success the screen returns to normal mode as in unBund's cancel
                        // branch, then initData replaces the list contents with the server's
                        // current entries.
                        mBaseTitleBar.getRightBtn().setText(getResources().getString(R.string.relative_share_unbund));
                        unbundActionBtn.setVisibility(View.INVISIBLE);
                        // 状态会改变重新请求数据
                        initData();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void changeBgGray() {
        // Only the background changes; the enabled state is left as it was.
        if (unbundActionBtn != null)
            unbundActionBtn.setBackgroundResource(R.drawable.un_bund_disselect_bg);
    }


    @Override
    public void changeBgOrange() {
        if (unbundActionBtn != null) {
            // Looks for any selected entry: the first one found makes the button orange and
            // enabled and returns. Each unselected entry before it sets gray and disabled, so with
            // no selection the button ends gray and disabled. An empty list changes nothing.
            for (FamilyInfoBean familyInfoBean : mFamilyInfoBeans) {

                if (familyInfoBean.isState() && unbundActionBtn != null) {
                    unbundActionBtn.setBackgroundResource(R.drawable.un_bund_select_bg);
                    unbundActionBtn.setEnabled(true);
                    return;
                } else {
                    unbundActionBtn.setBackgroundResource(R.drawable.un_bund_disselect_bg);
                    unbundActionBtn.setEnabled(false);
                }
            }
        }
    }
}
