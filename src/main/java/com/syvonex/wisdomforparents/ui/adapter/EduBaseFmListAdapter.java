/*
 * Lists the educational resources of one category, given by name, with each row showing a
 * thumbnail, title, introduction and an action button. getView reads the bean at its position for
 * the text and thumbnail and wires the button to an action that depends on the category. The
 * category string is fixed at construction and compared in both the thumbnail and click paths, so
 * it must match one of the literal names exactly for a row to act.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.MaterialResBean;
import com.syvonex.wisdomforparents.ui.activity.LinkActivity;
import com.syvonex.wisdomforparents.utills.AppMarketUtils;
import com.youku.service.download.DownloadManager;
import com.youku.service.download.OnCreateDownloadListener;

import java.util.List;

public class EduBaseFmListAdapter extends BaseAdapter{
	private Context mContext;
	private List<MaterialResBean> mBeans;
	/**
	 * Compared with equals in getView and onClick, so it must not be null; the three-argument
	 * constructor sets it to "".
	 */
	private String name;
	private ImageLoader imageLoader;
	
	public EduBaseFmListAdapter(Context mContext, List<MaterialResBean> mBeans,
			String name, ImageLoader imageLoader) {
		super();
		this.mContext = mContext;
		this.mBeans = mBeans;
		this.name = name;
		this.imageLoader = imageLoader;
	}
	
	/**
	 * Without a category, name is empty: thumbnails are prefixed with SERVER and the row's button
	 * does nothing.
	 */
	public EduBaseFmListAdapter(Context mContext, List<MaterialResBean> mBeans,
			ImageLoader imageLoader) {
		super();
		this.mContext = mContext;
		this.mBeans = mBeans;
		this.name = "";
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return mBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is returned; rows are read from mBeans by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only new rows are inflated. Recycled rows are rebound in full below, including a new
		// click listener that replaces the previous one.
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.edu_list_item, null);
		}
		NetworkImageView img = SimpleViewHolder.get(view, R.id.edu_list_thumb);
		
		TextView titleTv = SimpleViewHolder.get(view, R.id.edu_list_title);
		
		TextView sizeTv = SimpleViewHolder.get(view, R.id.edu_list_download_size);
		
		TextView detailTv = SimpleViewHolder.get(view, R.id.edu_list_download_detail);
		
		ImageButton downlaodBtn = SimpleViewHolder.get(view, R.id.edu_list_downlaod_btn);
		detailTv.setText(mBeans.get(position).getIntroduction());
		
		//幼儿视频的缩略图地址不拼接服务器地址
		if(name.equals("幼儿视频")){
			img.setImageUrl(mBeans.get(position).getThumbnailPath(), imageLoader);
		}else{
			// For any category but video, the thumbnail path is relative, e.g. "thumb/1.jpg" loads
			// from SERVER followed by "thumb/1.jpg".
			img.setImageUrl(Constants.SERVER + mBeans.get(position).getThumbnailPath(), imageLoader);
		}
        
        
		titleTv.setText(mBeans.get(position).getTitle());
		
		// The href is used as a package name by the app and game branches, while the website
		// branch reads it again as the link extra.
		final String pageName = mBeans.get(position).getHref();
		Log.d("devlog", "pageName :" + pageName);
		// The listener captures the final position and pageName, so a click acts on the bean this
		// row was last bound to.
		downlaodBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Video starts a download by videoId. App and game launch the package if
				// installed, otherwise they open the market. Website opens LinkActivity with
				// the address and the title. Any other name does nothing.
				if(name.equals("幼儿视频")){
					DownloadManager downloadManager=DownloadManager.getInstance();
					downloadManager.createDownload(
							mBeans.get(position).getVideoId(),
							mBeans.get(position).getTitle(),
							new OnCreateDownloadListener() {
								// The result of creating the download is ignored.
								@Override
								public void onfinish(boolean isNeedRefresh) {
								}
							});
				}else if (name.equals("应用资源")) {
					if (AppMarketUtils.isAppInstalled(mContext, pageName)) {
						AppMarketUtils.doStartApplicationWithPackageName(mContext, pageName);
					} else {
						AppMarketUtils.GoMarket(mContext, pageName);
					}
				}else if(name.equals("网站资源")){
					// The link and title extras are handed to LinkActivity. The activity is
					// started from mContext without extra flags, so the adapter expects an
					// Activity context.
					Intent intent = new Intent();
					intent.setClass(mContext, LinkActivity.class);
					intent.putExtra("link", mBeans.get(position).getHref());
					intent.putExtra("title", mBeans.get(position).getTitle());
					mContext.startActivity(intent);
				}else if (name.equals("游戏资源")) {
					if (AppMarketUtils.isAppInstalled(mContext, pageName)) {
						AppMarketUtils.doStartApplicationWithPackageName(mContext, pageName);
					} else {
						AppMarketUtils.GoMarket(mContext, pageName);
					}
				}
			}
		});
		
		return view;
	}

}
