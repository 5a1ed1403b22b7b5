/*
 * Lists entrusted messages, each with its content and a delete control. All rows share one
 * NormalDialog: tapping a row's delete control stores its position in index and shows the dialog,
 * and the dialog's delete button sends that index to delItem. delItem posts the entry's id to the
 * server and, on success, publishes an OTHERTIPDEL event carrying the position on the default
 * EventBus. The adapter does not remove the entry itself, so a subscriber has to update the list.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.EventBusData;
import com.syvonex.wisdomforparents.model.bean.BadHabbit;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.view.NormalDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 留言提示
 */
public class OtherTipAdapter extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected List<BadHabbit.DataEntity> mList;
    private NormalDialog mDialog;//删除dialog
    /**
     * Position of the row whose delete control was tapped last, read by the shared dialog's
     * positive button. It is written before the dialog is shown, so it names the row the user
     * confirms.
     */
    private int index = 0;

    public OtherTipAdapter(Context context, List<BadHabbit.DataEntity> list) {
        this.mContext = context;
        this.mList = list;
        mLayoutInflater = LayoutInflater.from(context);
        mDialog = new NormalDialog(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.othertip_manage, parent, false);
            holder = new ViewHolder();
            holder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
            holder.del_item = (TextView) convertView.findViewById(R.id.del_item);
            convertView.setTag(holder);
        }
        bindview(position, holder);
        return convertView;
    }

    private void bindview(final int position, ViewHolder holder) {
        holder.contentTv.setText(mList.get(position).getContent());
        // Rebound on every getView, so a recycled row's control always points at its current
        // position.
        holder.del_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                index = position;
                mDialog.setContent("是否删除这条嘱托?", true);
                mDialog.show();
            }
        });
        // Every bind resets the shared dialog's buttons. The listeners are the same each time and
        // read index rather than the bound position, so whichever bind ran last serves any row.
        mDialog.setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setPositiveButton("删除", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delItem(index);
                mDialog.dismiss();
            }
        });
    }

    /**
     * 请求删除指定位置的嘱托，成功后发送删除事件
     *
     * @param position
     */

    private void delItem(final int position) {
        // The entry's id is sent as the "id" form field to SERVER + DELOTHERENTRUST.
        BadHabbit.DataEntity bean = mList.get(position);
        Map<String, String> map = new HashMap<>();
        map.put("id", bean.getId());
        VolleyManager.getInstance().postString(Constants.SERVER + Constants.DELOTHERENTRUST,
                map, "", new NetResult<String>() {
					
					@Override
					public void onFailure(VolleyError error) {
						Toast.makeText(mContext, "网络信号不好请重试", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onSucceed(String result) {
						// The event carries the position captured when the request was made. A
						// failure only shows a toast and leaves the list untouched.
						EventBusData data = new EventBusData(EventBusData.EventAction.OTHERTIPDEL, position);
                        EventBus.getDefault().post(data);
					}
				});
    }

    /**
     * Cached as the row's tag so both views are found once per inflated row.
     */
    private static class ViewHolder {

        private TextView contentTv;
        private TextView del_item;
    }
}
