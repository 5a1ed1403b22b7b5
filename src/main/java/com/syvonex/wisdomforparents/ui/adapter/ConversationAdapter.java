/*
 * Fills the conversation list, where each row shows a head image, name, last message, time and an
 * unread badge taken from a ConversationBean. The child views are found once per inflated row and
 * kept in a ViewHolder stored as the view's tag, so recycled rows skip findViewById. Head images
 * load from a URL through xUtils BitmapUtils, or come from bundled drawables for the
 * "administrator" account and for entries with an empty URL.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonex.wisdomforparents.IM.utils.BadgeView;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.bean.ConversationBean;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 会话列表Adapter
 *
 */
public class ConversationAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so entries the caller changes show up after
     * notifyDataSetChanged.
     */
    private ArrayList<ConversationBean> mTIMConversations;
    private Context mContext;
    private BitmapUtils bitmapUtils;
    public ConversationAdapter(Context context, ArrayList<ConversationBean> conversationsList) {
        mTIMConversations = conversationsList;
        mContext = context;
        // One BitmapUtils per adapter, shared by all rows for loading head images.
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return mTIMConversations.size();
    }

    @Override
    public ConversationBean getItem(int position) {
        return mTIMConversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row: its views are looked up once and the holder is
        // attached as the tag. A recycled row yields its holder from the tag instead.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(mContext, R.layout.item_conversation_list, null);

            holder.iv_head_img = (ImageView) convertView.findViewById(R.id.iv_head_img);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
            holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.badge_view = (BadgeView) convertView.findViewById(R.id.badge_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConversationBean conversation = getItem(position);
        
        holder.tv_name.setText(conversation.name);
        if (!TextUtils.isEmpty(conversation.headUrl)) {
        	// The "administrator" account always gets the applogo image, whether or not
        	// headUrl is set. The same check is repeated in the empty-URL branch so both paths
        	// agree.
        	if ("administrator".equals(conversation.account)) {
        		holder.iv_head_img.setImageResource(R.drawable.applogo);
    		}else{
    			// The regex "\\\\" matches a single backslash, so a path such as a\b\c.jpg becomes
    			// a/b/c.jpg before it is loaded.
    			String img = conversation.headUrl.replaceAll("\\\\", "/");
    			bitmapUtils.display(holder.iv_head_img, img);
    		}
		}else{
			if ("administrator".equals(conversation.account)) {
            	holder.iv_head_img.setImageResource(R.drawable.applogo);
        	}else{
        		// Any other account without a URL gets the default maghead drawable.
        		holder.iv_head_img.setImageResource(R.drawable.maghead);
        	}
		}
        holder.tv_message.setText(conversation.msg);
        holder.tv_date.setText(conversation.time);
        holder.badge_view.setBackground(9, Color.parseColor("#ff7a33"));
        // Concatenating with an empty string turns the count into text; a bare int passed to
        // setText would be read as a string resource id.
        holder.badge_view.setText(""+conversation.count);
        return convertView;
    }

    /**
     * Holds the row's child views so getView finds them only once per inflated row.
     */
    static class ViewHolder {
    	public ImageView iv_head_img;
        public TextView tv_name;
        public TextView tv_class;
        public TextView tv_message;
        public TextView tv_date;
        public BadgeView badge_view;
    }

}
