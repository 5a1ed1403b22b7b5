/*
 * Shows a paged, pull-to-refresh list of one user's posts fetched from the server, under a header
 * row with the account's avatar, name and class. Intent extras set the title, whether the add
 * button shows and whether rows offer deletion. initDataFromService loads a page and hands it to
 * initDynamicData, which fills mDynamicList for DynamicAdapter; each row shows its pictures or
 * single video through an ImageAdapter grid. Deletion asks for confirmation, calls the server,
 * then drops the row by index. Coming back from the publish or detail screens reloads the first
 * page.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.face.FaceConversionUtil;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.DeleteDynamic;
import com.syvonex.wisdomforparents.model.bean.MyDynamic;
import com.syvonex.wisdomforparents.model.bean.Userinfo;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.CircleImageView;
import com.syvonex.wisdomforparents.ui.view.ShowGridView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDynamicActivity extends BaseActivity implements View.OnClickListener {


	private PullToProcessStateListView mLv_dynamic;
	private ImageButton mHead_back_action;
	private ImageButton mAddDynamic;
	private VolleyManager mVolleyManager = VolleyManager.getInstance();
	private float mDensity;
	private Gson mGson;
	private ArrayList<MyDynamic.DynamicList> mDynamicList;
	private BitmapUtils mBitmapUtils;
	private FaceConversionUtil mFaceConversionUtil;
	private DynamicAdapter mAdapter;
	/**
	 * Only "0" shows delete buttons on rows, and the value is also passed to the detail screen. It
	 * becomes "1" or "0" only when no class list was given; otherwise it stays empty and rows hide
	 * deletion.
	 */
	private String dynamic_type = "";
	/**
	 * 1-based page to request next. Pull-down resets it to 1, pull-up raises it before the
	 * request, and a failed pull-up lowers it again.
	 */
	private int pageNum = 1;
	/**
	 * Overwritten from the page count of each successful response.
	 */
	private int mMaxPageCount;
	private String mType;
	private String mUser_id;
	private String mImghead;
	private String mName;
	private String mClass_data;
	private CircleImageView mImageView_userhead;
	private TextView mTextView_username;
	private TextView mTextView_classpost;
	private TextView mHead_text;
	/**
	 * A non-empty list shows the add button and is forwarded unchanged to the publish screen.
	 */
	private List<Userinfo.DataEntity.ClassListEntity>  mClass_list ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dynamic);
		// initView must run first because getDataFromInent changes visibility and text on views it
		// looks up.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mLv_dynamic = (PullToProcessStateListView) findViewById(R.id.lv_dynamic);
		mHead_back_action = (ImageButton) findViewById(R.id.head_back_action);
		mAddDynamic = (ImageButton)findViewById(R.id.head_search_action);
		// The header is added here, before any adapter is set on the list, as ListView requires on
		// older platforms.
		View item_head = View.inflate(this, R.layout.item_mydynamic_head, null);
		mImageView_userhead = (CircleImageView) item_head.findViewById(R.id.imageView_userhead);
		mTextView_username = (TextView) item_head.findViewById(R.id.textView_username);
		mTextView_classpost = (TextView) item_head.findViewById(R.id.textView_classpost);
		mLv_dynamic.getRefreshableView().addHeaderView(item_head);
		mHead_text = (TextView)findViewById(R.id.head_text);


	}

	private void initData() {
		// Converts dp to pixels for the 12 dp message height in DynamicAdapter.
		mDensity = getResources().getDisplayMetrics().density;
		if (mGson == null)
			mGson = new Gson();
		if (mBitmapUtils == null)
			mBitmapUtils = new BitmapUtils(this);
		mFaceConversionUtil = FaceConversionUtil.getInstace();
		// Must come before the first request, which sends mUser_id as the userId parameter.
		getDataFromInent();
		initDataFromService(null);
		setAccountBaseData();
	}

	private void getDataFromInent() {
		Intent intent = getIntent();
		mType = intent.getStringExtra("query_type");
		mUser_id = intent.getStringExtra("user_id");
		// A missing "imghead" extra counts as no avatar. Each backslash becomes a slash so it can be
		// appended to the server URL, e.g. "a\b.jpg" becomes "a/b.jpg".
		mImghead = TextUtils.isEmpty(intent.getStringExtra("imghead")) ? "" : intent.getStringExtra("imghead").replaceAll("\\\\", "/");
		mName = intent.getStringExtra("name");
		mClass_data = intent.getStringExtra("class_data");
		// Unchecked cast; the list is null when the extra is absent.
		mClass_list = (List<Userinfo.DataEntity.ClassListEntity>) intent.getSerializableExtra("class_list");
		// With classes, the add button shows, the title is left as laid out and dynamic_type stays
		// empty. Without them the title is the name and dynamic_type is "1", unless query_type is
		// 1, which gives the fixed title, the add button and deletable rows.
		if (mClass_list != null && mClass_list.size() != 0){
			mAddDynamic.setVisibility(View.VISIBLE);
		}else{
			mAddDynamic.setVisibility(View.INVISIBLE);
			mHead_text.setText(mName);
			dynamic_type = "1";
			// query_type must be numeric text here; Integer.valueOf throws NumberFormatException
			// on null or non-numeric input.
			if (Integer.valueOf(mType) == 1){
				mAddDynamic.setVisibility(View.VISIBLE);
				mHead_text.setText("我的动态");
				dynamic_type = "0";
			}
		}


	}

	/**
	 * 将当前账户的头像、姓名和班级信息设置到列表头部
	 */
	private void setAccountBaseData() {
		if (TextUtils.isEmpty(mImghead)) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.applogo);
			mImageView_userhead.setImageBitmap(bitmap);
		} else {
			// The avatar URL is Constants.SERVER followed by the slash-normalised path from
			// getDataFromInent.
			mBitmapUtils.display(mImageView_userhead, Constants.SERVER + mImghead);
		}
		mTextView_username.setText(mName);
		mTextView_classpost.setText(mClass_data);
	}

	/**
	 * A null pullType, used at start and after returning from another screen, replaces the list
	 * like a pull-down but keeps pageNum as it is.
	 */
	private void initDataFromService(final PullToRefreshBase.PullType pullType) {
		if (pullType != null && pullType == PullToRefreshBase.PullType.PullDown){
			pageNum = 1;
		}
		Map<String,String> params = new HashMap<String,String>();
		// queryType is always "0" and each page holds 10 items; only userId and pageNum vary.
		params.put("queryType","0");
		params.put("userId",mUser_id);
		params.put("pageNum",""+pageNum);
		params.put("pageSize","10");
		mVolleyManager.getString(Constants.SERVER + Constants.QUERY_DYNAMIC_BY_USERID,
				params, "query_dynamic_by_userid", new NetResult<String>() {
					@Override
					public void onFailure(VolleyError error) {
						// A failed pull-up gives its page back, so the next pull-up asks for it again.
						if (pullType == PullToRefreshBase.PullType.PullUp) {
							pageNum--;
						}
						mLv_dynamic.setProcessState(PullToProcessStateListView.ProcessState.TimeOut);
					}

					@Override
					public void onSucceed(String result) {
						// If parsing yields null, neither the list nor the list's loading state
						// changes.
						MyDynamic myDynamic = mGson.fromJson(result, MyDynamic.class);
						if (myDynamic != null) {
							// Only code 200 changes the list. Other codes leave the data as it
							// was, give a pull-up's page back and end the loading as failed.
							switch (myDynamic.code) {
								case 200:
									mMaxPageCount = myDynamic.pageInfo.pageCount;
									initDynamicData(myDynamic,pullType);
									mLv_dynamic.setProcessState(PullToProcessStateListView.ProcessState.Succeed);
									break;
								default:
									// Passing null reuses the failure path, so a rejected pull-up
									// rolls back pageNum and shows the timeout state.
									onFailure(null);
									break;
							}
						}
					}
				});
	}

	/**
	 * Pull-up appends the new page to the existing list. Every other case replaces the list and
	 * builds a fresh adapter, so scrolling restarts at the top.
	 */
	private void initDynamicData(MyDynamic myDynamic,PullToRefreshBase.PullType pullType) {
		if (pullType != null && pullType== PullToRefreshBase.PullType.PullUp){
			ArrayList<MyDynamic.DynamicList> moreData = myDynamic.data;
			if (mDynamicList != null){
				mDynamicList.addAll(moreData);
			}
		}else{
			mDynamicList = myDynamic.data;
			mAdapter = new DynamicAdapter();
			mLv_dynamic.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * position is the row's index in mDynamicList at bind time, and the confirm button hands it to
	 * deleteDynamic; the negative button only closes the dialog.
	 */
	private void showDelDialog(final String id,final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要删除这条动态？");
		builder.setPositiveButton("确认删除",  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteDynamic(id,position);
			}
		});
		builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void deleteDynamic(String id,final int position) {
		Map<String,String> params = new HashMap<String,String>();
		params.put("dynamicId",id);
		// A network failure is ignored, and a response code other than 200 leaves the list
		// untouched.
		mVolleyManager.getString(Constants.SERVER + Constants.DELETE_DYNAMIC,
				params, "delete_dynamic", new NetResult<String>() {
					@Override
					public void onFailure(VolleyError error) {
					}
					@Override
					public void onSucceed(String result) {
						DeleteDynamic deleteDynamic = mGson.fromJson(result, DeleteDynamic.class);
						if (deleteDynamic != null) {
							switch (deleteDynamic.code) {
								case 200:
									Toast.makeText(MyDynamicActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
									// remove(int) deletes by index, so the position must still
									// match the list when the reply arrives.
									mDynamicList.remove(position);
									mAdapter.notifyDataSetChanged();

									break;
								default:
									break;
							}
						}
					}
				});
	}


	/**
	 * Binds mDynamicList; it is created only after initDynamicData has assigned that list.
	 */
	public class DynamicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDynamicList.size();
		}

		@Override
		public MyDynamic.DynamicList getItem(int position) {
			return mDynamicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the holder, so every visible state below (grid, message
			// height, delete button) is set again on each bind.
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(MyDynamicActivity.this, R.layout.item_listview_mydynamic, null);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.imageView_userhead = (ImageView) convertView.findViewById(R.id.imageView_userhead);
				viewHolder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
				viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				viewHolder.tv_massage = (TextView) convertView.findViewById(R.id.tv_massage);
				viewHolder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
				viewHolder.tv_agree_count = (TextView) convertView.findViewById(R.id.tv_agree_count);
				viewHolder.tv_massage_count = (TextView) convertView.findViewById(R.id.tv_massage_count);
				viewHolder.gridView1 = (ShowGridView) convertView.findViewById(R.id.gridView1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final MyDynamic.DynamicList item = getItem(position);
			viewHolder.tv_name.setText(item.userName);
			if (TextUtils.isEmpty(item.headImgUrl)) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.applogo);
				viewHolder.imageView_userhead.setImageBitmap(bitmap);
			} else {
				mBitmapUtils.display(viewHolder.imageView_userhead, Constants.SERVER + item.headImgUrl.replaceAll("\\\\", "/"));
			}
			viewHolder.tv_class.setText(item.className);
			viewHolder.tv_date.setText(item.createTime);
			viewHolder.tv_agree_count.setText(""+item.agreeCount);
			viewHolder.tv_massage_count.setText(""+item.commentCount);
			if (item.imgList == null || item.imgList.size() == 0){
				viewHolder.gridView1.setVisibility(View.GONE);
			}else{
				viewHolder.gridView1.setVisibility(View.VISIBLE);
			}
			// The column count follows the number of pictures: 1 gives one column, 2, 4 or 8 give
			// two, and 3, 5, 6, 7 or 9 give three. A count outside these sets neither, so the grid
			// keeps whatever the recycled row had.
			if (item.imgList != null && item.imgList.size() > 0) {
				// 图片列表
				if (item.imgList.size() == 1) {
					String imagePath = item.imgList.get(0).imgPath;
					// The extension runs from the last dot, dot included, e.g. "x/clip.mp4" gives
					// ".mp4"; the match is case-sensitive, so only ".3gp" and ".mp4" pick the
					// video layout.
					String fileName = imagePath.substring(imagePath.lastIndexOf("."));
					viewHolder.gridView1.setNumColumns(1);
					if (".3gp".equals(fileName) || ".mp4".equals(fileName)){
						viewHolder.gridView1.setAdapter(new ImageAdapter(item.imgList,R.layout.item_grid_one_video));
					}else{
						viewHolder.gridView1.setAdapter(new ImageAdapter(item.imgList,R.layout.item_grid_one));
					}

				} else if ((item.imgList.size() == 2)
						|| (item.imgList.size() == 4)
						|| (item.imgList.size() == 8) ) {
					viewHolder.gridView1.setNumColumns(2);
					viewHolder.gridView1.setAdapter(new ImageAdapter(item.imgList,R.layout.item_gridview_twoimg));
				} else if ((item.imgList.size() == 3)
						|| (item.imgList.size() == 6)
						|| (item.imgList.size() == 9)
						||(item.imgList.size() == 5)
						||(item.imgList.size() == 7)) {
					viewHolder.gridView1.setNumColumns(3);
					viewHolder.gridView1.setAdapter(new ImageAdapter(item.imgList,R.layout.item_gridview));

				}

			}
			// The message row gets its own params back: with empty content its height becomes 12
			// dp, e.g. 24 px at density 2.0.
			if (TextUtils.isEmpty(item.content)){
				// The message row gets its own params back: with empty content its height becomes
				// 12 dp, e.g. 24 px at density 2.0.
				LinearLayout.LayoutParams rl_del = (LinearLayout.LayoutParams) viewHolder.tv_massage.getLayoutParams();
				rl_del.height = (int)(12*mDensity);
				viewHolder.tv_massage.setLayoutParams(rl_del);
			}else{
				LinearLayout.LayoutParams rl_del = (LinearLayout.LayoutParams) viewHolder.tv_massage.getLayoutParams();
				rl_del.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				viewHolder.tv_massage.setLayoutParams(rl_del);
			}

			// The content goes through FaceConversionUtil, and the SpannableString it returns is
			// what the message row shows.
			SpannableString spannableString = mFaceConversionUtil.getExpressionString(MyDynamicActivity.this, item.content, 22);
			viewHolder.tv_massage.setText(spannableString);
			// The click listener is attached only while the button is visible; a hidden button
			// keeps any listener from a recycled row but cannot be tapped.
			if ("0".equals(dynamic_type)){
				viewHolder.tv_del.setVisibility(View.VISIBLE);
				viewHolder.tv_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDelDialog(item.id, position);
					}
				});
			}else{
				viewHolder.tv_del.setVisibility(View.INVISIBLE);
			}
			//进入到动态的详情界面
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyDynamicActivity.this,DynamicDetailActivity.class);
					intent.putExtra("dynamic_id",item.id);
					intent.putExtra("dynamic_type",dynamic_type);
					startActivityForResult(intent,0);
				}
			});
			return convertView;
		}


	}

	/**
	 * Every cell in one grid uses the same LayoutId; the one-argument constructor keeps the
	 * default three-column cell layout.
	 */
	public class ImageAdapter extends BaseAdapter {

		private int LayoutId = R.layout.item_gridview;
		private ArrayList<MyDynamic.ImgBean> mImgList;

		public ImageAdapter(ArrayList<MyDynamic.ImgBean> imgList) {
			mImgList = imgList;
		}

		public ImageAdapter(ArrayList<MyDynamic.ImgBean> imgList, int LayoutId) {
			mImgList = imgList;
			this.LayoutId = LayoutId;
		}

		@Override
		public int getCount() {
			return mImgList.size();
		}

		@Override
		public MyDynamic.ImgBean getItem(int position) {
			return mImgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder1 viewHolder1;
			if (convertView == null) {
				viewHolder1 = new ViewHolder1();
				convertView = View.inflate(MyDynamicActivity.this, LayoutId, null);
				viewHolder1.iv_iamge = (ImageView) convertView.findViewById(R.id.iv_iamge);
				convertView.setTag(viewHolder1);
			} else {
				viewHolder1 = (ViewHolder1) convertView.getTag();
			}
			final MyDynamic.ImgBean item = getItem(position);
			// Backslashes become slashes so the path can follow Constants.SERVER in the display
			// and video URLs.
			final String imgPath = item.imgPath.replaceAll("\\\\", "/");
			// With the video layout the thumbnail is loaded only when isVideo is 0 and
			// smallImgPath is present; a tap plays the full path in VideoPlayActivity.
			if (LayoutId == R.layout.item_grid_one_video){
				//视频采用小图
				if (item.isVideo == 0){
					if(!TextUtils.isEmpty(item.smallImgPath)){
						String img = item.smallImgPath.replaceAll("\\\\", "/");
						mBitmapUtils.display(viewHolder1.iv_iamge, Constants.SERVER + img);
					}
				}
				viewHolder1.iv_iamge.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyDynamicActivity.this,VideoPlayActivity.class);
						intent.putExtra("videopath",Constants.SERVER + imgPath);
						startActivity(intent);
					}
				});
			}else{
				mBitmapUtils.display(viewHolder1.iv_iamge, Constants.SERVER + imgPath);
				// Rebuilt on each bind from every picture's imgPath as stored, in list order, so
				// the gallery opens at the tapped position with all siblings.
				final ArrayList<String> im = new ArrayList<String>();
				for (MyDynamic.ImgBean imageBean: mImgList){
					im.add(imageBean.imgPath);
				}
				viewHolder1.iv_iamge.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageGalleryActivity.launch(MyDynamicActivity.this,position,im);
					}
				});
			}
			return convertView;
		}


	}

	/**
	 * Caches a post row's subviews in the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public ImageView imageView_userhead;
		public TextView tv_name;
		public TextView tv_class;
		public TextView tv_date;
		public TextView tv_massage;
		public TextView tv_del;
		public TextView tv_agree_count;
		public TextView tv_massage_count;
		public ShowGridView gridView1;
	}

	/**
	 * Caches the single image view of a grid cell the same way.
	 */
	public class ViewHolder1 {
		public ImageView iv_iamge;
	}

	private void initListener() {
		mHead_back_action.setOnClickListener(this);
		// Pull-down passes its type through so initDataFromService resets pageNum to 1. Pull-up
		// raises pageNum first: with page 2 loaded it asks for 3, and a failure sets it back to 2.
		mLv_dynamic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.PullType pullType) {
				initDataFromService(pullType);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.PullType pullType) {
				// The page number goes up before the request; a failed request rolls it back.
				pageNum++;
				initDataFromService(pullType);
			}
		});
		mAddDynamic.setOnClickListener(this);

	}

	/**
	 * The back button leaves with result code 1. The add button opens the publish screen with the
	 * user id, the class list and type "0", under request code 0.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_back_action:
				Intent intent1 = new Intent();
				setResult(1, intent1);
				finish();
				break;
			case R.id.head_search_action:
				Intent intent = new Intent(this,PublishDynamicFmActivity.class);
				intent.putExtra("mUserId",mUser_id);
				intent.putExtra("class_list",(Serializable)mClass_list);
				intent.putExtra("type","0");
				startActivityForResult(intent, 0);
				break;
		}
	}

	/**
	 * Whatever the result, a pull-down load of page 1 follows. Result code 0 sends one more
	 * first-page request before it, and each success replaces the list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case 0:
				initDataFromService(null);
				break;
		}
		initDataFromService(PullToRefreshBase.PullType.PullDown);
	}

	/**
	 * Every key press sets result 1 before default handling, so the system back key leaves with
	 * the same result as the back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent1 = new Intent();
		setResult(1, intent1);
		return super.onKeyDown(keyCode, event);
	}
}
