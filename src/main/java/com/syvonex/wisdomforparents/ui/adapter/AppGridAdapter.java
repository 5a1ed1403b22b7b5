/*
 * Binds a list of AppInfoBean entries to grid cells that show a network image and a name. getView
 * inflates app_detail_item only when no recycled view is given, looks up the image and text views
 * through SimpleViewHolder, and fills them from the bean at that position.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.content.Context;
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
import com.syvonex.wisdomforparents.model.bean.AppInfoBean;

import java.util.List;

public class AppGridAdapter extends BaseAdapter{
	
	private List<AppInfoBean> list;
	private Context context;
	private ImageLoader imageLoader;
	
	public AppGridAdapter(List<AppInfoBean> list, Context context,
			ImageLoader imageLoader) {
		super();
		this.list = list;
		this.context = context;
		this.imageLoader = imageLoader;
	}

	/**
	 * This constructor does not set imageLoader, so getView hands the image view whatever the
	 * field holds, which is null here.
	 */
	public AppGridAdapter(List<AppInfoBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read straight from the list by position, so no item object is returned here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.app_detail_item, null);
		}
		
		NetworkImageView img = SimpleViewHolder.get(view, R.id.imageview);
		String url = list.get(position).getImgPath();
		String imgUrl = null;
		Log.e("devlog", "之前的地址" + url);
		
		// A null path leaves imgUrl null instead of producing SERVER followed by the text "null";
		// otherwise the relative path is appended to SERVER, e.g. SERVER + "img/a.png".
		if (url != null) {
			imgUrl = Constants.SERVER  + url;
			Log.e("devlog", "图片地址 :" + imgUrl);
		}
		
		// Called on every bind, so a recycled cell switches to the image of its new position.
		img.setImageUrl(imgUrl, imageLoader);

		TextView name = SimpleViewHolder.get(view, R.id.app_name_tv);
		name.setText(list.get(position).getName());

		return view;
	}

}
