/*
 * Shows one teacher's profile from the TeacherItem passed in the "teacher" extra, along with a
 * grid of that teacher's recent dynamic images fetched from the server. onCreate runs initView,
 * then showData, then getDynamic; showData must come before getDynamic because it sets userId,
 * which the request sends. From the profile the user can call the teacher's mobile number, open a
 * chat using the account name, or open MyDynamicActivity for the teacher. The message and dial
 * actions are hidden when their value is empty.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.DynamicLately;
import com.syvonex.wisdomforparents.model.bean.TeacherItem;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView textView_message,textView_contactname,textView_head_text,
	                 textView_role,textView_phone,textView_dial;
	private ImageView imageView_contacthead,imageView_gender;
	private BitmapUtils mUtills;
	private GridView gridView_dynamic;
	private TeacherItem mTeacherItem;
	private String phoneNumber,accountName,name,url,role,userId;
	private DynamicLately mDynamicLately;
	private List<DynamicLately.DataEntity> mList;
	private int gender;
	private static int TYPE_PARENT=1,TYPE_TEACHER=2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_info);
		mUtills=new BitmapUtils(this);
		initView();
		// showData must run before getDynamic so userId is set when the request map is built.
		showData();
		getDynamic();
	}
	private void showDynamic(){
		mList=mDynamicLately.getData();
		// A null or empty list hides the grid; otherwise a new adapter is set for each response
		// with code 200.
		if(mList==null||mList.size()==0){
			gridView_dynamic.setVisibility(View.GONE);
		}else{
			gridView_dynamic.setAdapter(new DynamicAdapter(this, mList));
		}
	}
	/**
	 * Failures and non-200 codes leave the grid as laid out.
	 */
	private void getDynamic(){
        Map<String,String>mMap=new HashMap<String,String>();
        mMap.put("userId", userId);
        VolleyManager.getInstance().getString(Constants.SERVER+"app/queryParentTeacherDynamicLately_app.kq",mMap, "queryParentTeacherDynamicLately_app.kq",new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
            }

            @Override
            public void onSucceed(String response) {
            	 Log.i("image", response);
                 Gson gson=new Gson();
                 // Stays -1 when the code cannot be parsed, so nothing is shown.
                 int code=-1;
                 mDynamicLately=gson.fromJson(response, DynamicLately.class);
                 try {
                     code=Integer.parseInt(mDynamicLately.getCode());
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
                 switch(code){
                     case 200:
                         showDynamic();
                         break;
                 }
            }
        });
    }
	private void initView(){
		findViewById(R.id.head_search_action).setVisibility(View.INVISIBLE);
		findViewById(R.id.head_back_action).setOnClickListener(this);
		textView_head_text=(TextView)findViewById(R.id.head_text);
		textView_head_text.setText("个人信息");
		imageView_gender=(ImageView)findViewById(R.id.imageView_gender);
		imageView_contacthead=(ImageView)findViewById(R.id.imageView_contacthead);
		textView_message=(TextView)findViewById(R.id.textView_message);
		textView_role=(TextView)findViewById(R.id.textView_role);
		textView_contactname=(TextView)findViewById(R.id.textView_contactname);
		textView_phone=(TextView)findViewById(R.id.textView_phone);
		textView_dial=(TextView)findViewById(R.id.textView_dial);
		textView_dial.setOnClickListener(this);
		textView_message.setOnClickListener(this);
		gridView_dynamic=(GridView)findViewById(R.id.gridView_dynamic);
		gridView_dynamic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any tapped image opens the same dynamic page; the position is not used.
				goDynamic();
			}
		});
		findViewById(R.id.relativeLayout_dynamic).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_action:
			this.finish();
			break;
		case R.id.relativeLayout_dynamic:
			goDynamic();
			break;
		case R.id.textView_message:
			sendMessage();
			break;
		case R.id.textView_dial:
			dial();
			break;
		}
	}
	/**
	 * Sends the same extras ContactActivity sends for a parent row, minus contactType and the
	 * item, using the teacher's user id, head image and name.
	 */
	private void goDynamic(){
		Intent intent=new Intent();
		intent.setClass(this, MyDynamicActivity.class);
        intent.putExtra("query_type", "0");
        intent.putExtra("user_id", mTeacherItem.get_userId());
		intent.putExtra("imghead",mTeacherItem.get_headImgUrl());
        intent.putExtra("name",mTeacherItem.get_teachName());
        intent.putExtra("class_data", "");
        startActivity(intent);
	}
	private void sendMessage(){
		Intent intent=new Intent(this,ChatNewActivity.class);
        intent.putExtra("chatType", ChatNewActivity.CHATTYPE_C2C);
        // accountName is the chat peer's user name and name is its display name; showData hides
        // this action when accountName is empty.
        intent.putExtra("userName", accountName);
        intent.putExtra("Name", name);
        startActivity(intent);
	}
	private void dial(){
		// ACTION_CALL places the call directly rather than opening the dialer.
		Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber));
        startActivity(intent);
	}
	private void showData(){
		// Reads the item ContactActivity put under "teacher"; the fields copied here feed the
		// message, dial and dynamic actions.
		mTeacherItem=(TeacherItem)getIntent().getSerializableExtra("teacher");
		phoneNumber=mTeacherItem.get_mobileNum();
		name=mTeacherItem.get_teachName();
		accountName=mTeacherItem.get_accountName();
		userId=mTeacherItem.get_userId();
		role="教师";
		textView_phone.setText(phoneNumber);
		textView_contactname.setText(name);
		textView_role.setText(role);
		if (accountName.isEmpty()) {
			textView_message.setVisibility(View.GONE);
		}
		if (phoneNumber.isEmpty()) {
            textView_dial.setVisibility(View.GONE);
		}
		url=mTeacherItem.get_headImgUrl();
		// A null or empty head image URL falls back to the app logo; otherwise the relative path
		// is appended to Constants.SERVER.
		if(url==null||url.isEmpty()){
			imageView_contacthead.setImageResource(R.drawable.applogo);
		}else{
			mUtills.display(imageView_contacthead, Constants.SERVER+url);
		}
	}
	/**
	 * Inner class so it can use the activity's BitmapUtils and resources; each cell is a new 72dp
	 * square ImageView, and convertView is not reused.
	 */
	class DynamicAdapter extends BaseAdapter{
        private Context mContext;
        private List<DynamicLately.DataEntity> list;
        
        public DynamicAdapter(Context mContext, List<DynamicLately.DataEntity> list) {
            this.mContext = mContext;
            this.list = list;
        }

    	@Override
    	public int getCount() {
    		return list.size();
    	}

    	@Override
    	public Object getItem(int position) {
    		return list.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		return 0;
    	}

        @Override
    	public View getView(int position, View convertView, ViewGroup par) {
    		ImageView imageView=new ImageView(mContext);
    		// 72dp converted to pixels for the screen density, for example 144 px at a density of
    		// 2.0.
    		int width=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
    		imageView.setLayoutParams(new AbsListView.LayoutParams(width,width));
    		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    		String image=list.get(position).getImgPath();
    		// An empty path leaves the cell blank. The replace turns each pair of consecutive
    		// backslash characters into one slash; single backslashes are left unchanged.
    		if (!image.isEmpty()) {
    			mUtills.display(imageView, Constants.SERVER+image.replace("\\\\", "/"));
			}
    		return imageView;
    	}
    }
}
