/*
 * Binds a list of family-member beans to rows in RelativeShareActivity, showing avatar, relation
 * label, phone number and an unbind toggle. Each getView reuses or inflates a row, looks up its
 * views and fills them from the bean at that position. The toggle's click listener flips that
 * bean's state flag in the shared list and then calls back into the activity. The logged-in
 * parent's own row shows the name and hides the toggle.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.FamilyInfoBean;
import com.syvonex.wisdomforparents.ui.activity.RelativeShareActivity;
import com.syvonex.wisdomforparents.ui.view.UnbundSwitch;

import java.util.List;

public class TypeValueAdapter extends BaseAdapter{
    /**
     * Held by reference from the constructor, so state flags flipped by toggle clicks are visible
     * to whoever else holds this list.
     */
    private List<FamilyInfoBean> beans;
    private RelativeShareActivity relativeShareActivity;
    private ImageLoader imageLoader;

    public TypeValueAdapter(RelativeShareActivity relativeShareActivity, List<FamilyInfoBean> beans,
                            ImageLoader imageLoader) {

        this.relativeShareActivity = relativeShareActivity;
        this.beans = beans;
        this.imageLoader = imageLoader;
    }
    /**
     * This adapter calls only changeBgOrange on the activity, after each toggle click;
     * changeBgGray is not called here.
     */
    public interface ChangeActionUnbundBg{
        void changeBgOrange();
        void changeBgGray();
    }
    @Override
    public int getCount() {
        Log.d("AppDebug","beans.size() "+beans.size());
        return this.beans.size();
    }

    @Override
    public Object getItem(int position) {
        return this.beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they shift if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView == null){

            // Inflated with no parent, so layout parameters on the item layout's root view are not
            // applied.
            convertView = LayoutInflater.from(relativeShareActivity).inflate(R.layout.share_item_type_1, null);

        }
        NetworkImageView icon = SimpleViewHolder.get(convertView,R.id.share_item_type_1_icon);
        TextView name = SimpleViewHolder.get(convertView,R.id.share_item_type_1_name);
        TextView relative = SimpleViewHolder.get(convertView,R.id.share_item_type_1_relation);
        TextView tel = SimpleViewHolder.get(convertView,R.id.share_item_type_1_tel);
        final  UnbundSwitch idUnbundSwitchBtn = SimpleViewHolder.get(convertView,R.id.id_unbund_switch_btn);
        idUnbundSwitchBtn.isSelect();
        /*设置开关*/
        int unBund = beans.get(position).getUnBund();
        // Only 0 and 1 are handled; any other value leaves whatever visibility the recycled row
        // already had.
        if(unBund==0){
            idUnbundSwitchBtn.setVisibility(View.INVISIBLE);
        }else if(unBund==1){
            idUnbundSwitchBtn.setVisibility(View.VISIBLE);

        }
        if(beans.get(position).isState()){
            idUnbundSwitchBtn.setImageResource(R.drawable.unbund_select);
        }else {
            idUnbundSwitchBtn.setImageResource(R.drawable.unbund_disselect);
        }
        // A fresh listener replaces the one on a recycled row, so the captured position always
        // refers to the bean this row now shows. The click reads the bean's state again rather
        // than the value seen at bind time.
        idUnbundSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(beans.get(position).isState()){
                    idUnbundSwitchBtn.setImageResource(R.drawable.unbund_disselect);
                    beans.get(position).setState(false);
                }else {
                    idUnbundSwitchBtn.setImageResource(R.drawable.unbund_select);
                    beans.get(position).setState(true);
                }

                relativeShareActivity.changeBgOrange();
            }
        });
        /*开关结束*/
        relative.setText(getRelative(beans.get(position).getRelType()));
        // Runs after the unBund check, so on the logged-in parent's own row the toggle is hidden
        // whatever unBund says. A null parent id on the bean throws NullPointerException here.
        if(beans.get(position).getParentId().equals(Constants.getLogin().getData().getParentId())){
            name.setVisibility(View.VISIBLE);
            idUnbundSwitchBtn.setVisibility(View.INVISIBLE);
        } else {
            name.setVisibility(View.INVISIBLE);
        }
        tel.setText(beans.get(position).getMobileNum());
        // Plain string concatenation with no separator handling; a null head image path becomes
        // the literal text "null" in the URL.
        String url = Constants.SERVER + beans.get(position).getHeadImgUrl();
        Log.d("AppDebug","图片地址"+url);
         /*
         * Share网络图片显示
         * */

        icon.setImageUrl(url, imageLoader);
        return convertView;
    }
    /**
     * Maps relation codes "0" through "6" to display labels. Any other code returns null, and a
     * null type throws NullPointerException because a String switch calls hashCode.
     */
    private String getRelative(String type){
        String relative = null;
        switch (type){
            case "0":
                relative ="爸爸";
                break;
            case "1":
                relative ="妈妈";
                break;
            case "2":
                relative ="爷爷";
                break;
            case "3":
                relative="奶奶";
                break;
            case "4":
                relative="外公";
                break;
            case "5":
                relative="外婆";
                break;
            case "6":
                relative="的其他亲属";
                break;
        }
        return relative;
    }
}
