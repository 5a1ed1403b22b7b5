/*
 * Shows the phone book for the current student. It requests contacts from the server using the
 * student's id, rewrites two SQLite tables in the app's files directory, then reads them back,
 * sorts them and binds them to a parent list and a teacher list. The chain runs getData's success
 * callback, then saveContact, then showData, so the adapters exist only after a response with code
 * 200. A radio group toggles which list is visible, and the search bar filters both adapters at
 * once through the text watcher. Tapping a row opens the parent's dynamic page or the teacher's
 * info page through switchActivity.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.PhoneBook;
import com.syvonex.wisdomforparents.model.bean.StuItem;
import com.syvonex.wisdomforparents.model.bean.TeacherItem;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.adapter.ParentAdapter;
import com.syvonex.wisdomforparents.ui.adapter.TeacherAdapter;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.utills.PinyinUtil;
import com.syvonex.wisdomforparents.utills.StuComparator;
import com.syvonex.wisdomforparents.utills.TeacherComparator;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactActivity extends BaseActivity implements View.OnClickListener {
	private VolleyManager mVolleyManager = VolleyManager.getInstance();
	/**
	 * Students of the first class in the last response, or null when that response had no classes;
	 * read only by saveContact.
	 */
	private List<PhoneBook.DataEntity.ClsListEntity.CommonClsStuEntity> mStuList;
	private List<PhoneBook.DataEntity.TeachListEntity> mTeachList;
	/**
	 * Opened and closed within saveContact; showData opens its own handle on the same file.
	 */
	private SQLiteDatabase mDatabase;
	private ParentAdapter mParentAdapter;
	private TeacherAdapter mTeacherAdapter;
	private TextView textView_head_text;
	private ListView listView_parent, listView_teacher;
	private RadioGroup radioGroup_tag;
	private LinearLayout rl_head, linearLayout_search;
	//搜索操作
	private EditText editText_search;
	private ImageView imageView_delete;
	/**
	 * Fetched in onCreate before initViews, so initSearch and exitSearch can show and hide the
	 * keyboard.
	 */
	private InputMethodManager inputMethodManager;

	/**
	 * Sent as the "contactType" extra. switchActivity also uses them to decide which class the
	 * item is cast to.
	 */
	private static int TYPE_PARENT=1,TYPE_TEACHER=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		inputMethodManager = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
		// initViews must run before getData, since the response path ends in showData, which
		// writes into the list views found here.
		initViews();
		getData();
	}

	private void initViews() {
		findViewById(R.id.head_search_action).setOnClickListener(this);//搜索
		findViewById(R.id.head_back_action).setOnClickListener(this);
		textView_head_text=(TextView)findViewById(R.id.head_text);
		textView_head_text.setText("通讯录");
		listView_parent=(ListView)findViewById(R.id.listView_parent);
		listView_teacher=(ListView)findViewById(R.id.listView_teacher);
		// Only the parent list is visible at start; the radio listener below swaps visibility when
		// a tab is checked.
		listView_teacher.setVisibility(View.GONE);
		radioGroup_tag=(RadioGroup)findViewById(R.id.radioGroup_tag);
		radioGroup_tag.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each recognised tab shows exactly one list; any other checked id leaves
                // visibility unchanged.
                switch (checkedId) {
                    case R.id.radioButton_parent:
                    	listView_parent.setVisibility(View.VISIBLE);
                    	listView_teacher.setVisibility(View.GONE);
                        break;
                    case R.id.radioBUtton_teacher:
                    	listView_teacher.setVisibility(View.VISIBLE);
                    	listView_parent.setVisibility(View.GONE);
                        break;
                }
            }
        });
		rl_head=(LinearLayout)findViewById(R.id.rl_head);
		linearLayout_search=(LinearLayout)findViewById(R.id.linearLayout_search);
		// The search bar stays hidden until the header's search action calls initSearch.
		linearLayout_search.setVisibility(View.GONE);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
		imageView_delete = (ImageView) findViewById(R.id.imageView_delete);
		imageView_delete.setVisibility(View.INVISIBLE);
		editText_search = (EditText) findViewById(R.id.editText_search);
		editText_search.setHint("输入姓名进行搜索");
		editText_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// The clear icon shows only while there is text, so clearing through the icon or
            	// exitSearch hides it again through this same callback.
            	if (s.length() == 0) {
                    imageView_delete.setVisibility(View.INVISIBLE);
                } else {
                    imageView_delete.setVisibility(View.VISIBLE);
                }
    				// Each adapter is null until showData builds it, so typing before the response
    				// arrives filters nothing; once built, both lists are filtered by the same
    				// text whichever one is visible.
    				if (mParentAdapter!=null) {
    					mParentAdapter.getFilter().filter(s);
    				}
    				if (mTeacherAdapter!=null) {
    					mTeacherAdapter.getFilter().filter(s);
    				}
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
		imageView_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Setting empty text fires onTextChanged, which hides this icon and resets both
            	// filters to the empty query.
            	editText_search.setText("");
            }
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_action:
			this.finish();
			break;
		case R.id.btn_cancel:
			exitSearch();
			break;
		case R.id.head_search_action:
			initSearch();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The response is handled in the callback; a failure does nothing, so both lists stay empty.
	 */
	private void getData(){
		Map<String, String> mMap=new HashMap<String,String>();
		mMap.put("stuId", Constants.getmStuListEntity().getStuId());
		mVolleyManager.getString(Constants.SERVER+"app/queryPhonebook_app.kq",mMap, "queryPhonebook_app.kq", new NetResult<String>() {
			@Override
			public void onFailure(VolleyError error) {
			}
			@Override
			public void onSucceed(String response) {
				Log.i("head", response);
				Gson gson=new Gson();
				// Stays -1 when the code is missing or not numeric, which falls to the default
				// branch and skips saving.
				int code=-1;
				PhoneBook mPhoneBook=gson.fromJson(response, PhoneBook.class);
				try {
					code=Integer.parseInt(mPhoneBook.getCode());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only code 200 stores the lists and rebuilds the database; any other code leaves
				// the screen as it was.
				switch (code) {
				case 200:
					mTeachList=mPhoneBook.getData().getTeachList();
					// Only students of the first class in the list are kept. An empty class list
					// leaves no students.
					mStuList=mPhoneBook.getData().getClsList().isEmpty()?null
							:mPhoneBook.getData().getClsList().get(0).getCommonClsStu();
					// saveContact ends by calling showData, so the UI is refreshed from the
					// database rather than from the parsed objects.
					saveContact();
					break;
				default:
					break;
				}
			}
		});
		
	}
	//存入数据库
	private void saveContact(){
		// Both tables are dropped and recreated on each call, so the file holds only the latest
		// response; rows are inserted one at a time.
		mDatabase=SQLiteDatabase.openOrCreateDatabase(getFilesDir().getAbsolutePath()+"/wisdom_contact.db", null);
		//学生表
		mDatabase.execSQL("drop table if exists stu_table");
		// _stuId is the primary key, so a duplicate student id makes insert fail for that row and
		// keep the first one; SQLiteDatabase.insert returns -1 rather than throwing.
		mDatabase.execSQL("create table if not exists stu_table(_stuId text primary key,_stuName text,_pinyin text,_headImgUrl text,_userId text)");
		// A null or empty student list leaves stu_table present but empty, so showData still
		// builds an empty parent adapter.
		if (mStuList!=null&&mStuList.size()!=0) {
			for(int j=0;j<mStuList.size();j++){
				PhoneBook.DataEntity.ClsListEntity.CommonClsStuEntity pmle=mStuList.get(j);
				ContentValues cv=new ContentValues();
				cv.put("_stuId", pmle.getStuId());
				cv.put("_stuName", pmle.getStuName());
				// The pinyin of the name is computed once here and stored beside it, so reading
				// the rows back needs no conversion.
				cv.put("_pinyin", toPinyin(pmle.getStuName()));
				cv.put("_headImgUrl", pmle.getHeadImgUrl());
				cv.put("_userId", pmle.getUserId());
				mDatabase.insert("stu_table", null, cv);
			}
		}
		//教师表
		mDatabase.execSQL("drop table if exists teacher_table");
		mDatabase.execSQL("create table if not exists teacher_table(_teachId text primary key,_teachName text,_pinyin text,_mobileNum text,_headImgUrl text,_accountName text,_userId text)");
		// As with students, a null or empty teacher list leaves an empty teacher_table.
		if (mTeachList!=null&&mTeachList.size()!=0) {
			for(int j=0;j<mTeachList.size();j++){
				PhoneBook.DataEntity.TeachListEntity tle=mTeachList.get(j);
				ContentValues cv=new ContentValues();
				cv.put("_teachId", tle.getTeachId());
				cv.put("_teachName", tle.getTeachName());
				cv.put("_pinyin", toPinyin(tle.getTeachName()));
				cv.put("_mobileNum", tle.getMobileNum());
				cv.put("_headImgUrl", tle.getHeadImgUrl());
				cv.put("_accountName", tle.getAccountName());
				cv.put("_userId", tle.getUserId());
				mDatabase.insert("teacher_table", null, cv);
			}
		}
		// Closed before showData reopens the same file to read it.
		mDatabase.close();
		showData();
	}
	//转拼音
	public String toPinyin(String name){
		// An empty name becomes "#"; otherwise the result is whatever PinyinUtil.getPinYin returns
		// for the name.
		String result="";
		if (name.isEmpty()) {
			return "#";
		}
		result=PinyinUtil.getPinYin(name);
		return result;
	}
	
	//展示数据
	private void showData(){
		// Opens its own handle, reads both tables and closes it at the end.
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(getFilesDir().getAbsolutePath()+"/wisdom_contact.db", null);
		String sql;
		int count_parent=0,count_teacher=0;
		Cursor cursor;
        try {
			// Counts matching rows in sqlite_master, which gives 1 when stu_table exists and 0
			// otherwise; an exception leaves the count at 0, so the parent list is skipped.
			sql="select count(*) as c from sqlite_master where type ='table' and name ='stu_table'";
			cursor=db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				count_parent=cursor.getInt(0);
			}		
			cursor.close();
		} catch (Exception e) {
		}
        try {
        	sql="select count(*) as c from sqlite_master where type ='table' and name ='teacher_table'";
			cursor=db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				count_teacher=cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e2) {
		}
        // Columns are read by position, matching the create order in saveContact: id, name,
        // pinyin, head image URL, user id.
        if (count_parent>0) {
        	StuComparator stuComparator=new StuComparator();
			StuItem mStu;
			List<StuItem> stuList=new ArrayList<StuItem>();
			cursor=db.query("stu_table", null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				do{
					mStu=new StuItem();
					mStu.set_stuId(cursor.getString(0));
					mStu.set_stuName(cursor.getString(1));
					mStu.set_pinyin(cursor.getString(2));
					mStu.set_headImgUrl(cursor.getString(3));
					mStu.set_userId(cursor.getString(4));
					stuList.add(mStu);
				}while(cursor.moveToNext());
			}
			cursor.close();
			// Rows come back in table order, so StuComparator alone sets the display order.
			Collections.sort(stuList,stuComparator);
			// A new adapter replaces any earlier one each time data arrives; the click listener
			// reads the field, so clicks use the current adapter.
			mParentAdapter=new ParentAdapter(this, stuList);
			listView_parent.setAdapter(mParentAdapter);
			listView_parent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The item is passed as Object and cast to StuItem inside switchActivity
					// because the type is TYPE_PARENT.
					switchActivity(mParentAdapter.getItem(position),TYPE_PARENT);
				}
			});
		}
        if (count_teacher>0) {
        	TeacherComparator mTeacherComparator=new TeacherComparator();
			TeacherItem mTeacher;
			List<TeacherItem> teacherList=new ArrayList<TeacherItem>();
			cursor=db.query("teacher_table", null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				do{
					mTeacher=new TeacherItem();
					// Positions follow teacher_table's create order: id, name, pinyin, mobile,
					// head image URL, account name, user id.
					mTeacher.set_teachId(cursor.getString(0));
					mTeacher.set_teachName(cursor.getString(1));
					mTeacher.set_pinyin(cursor.getString(2));
					mTeacher.set_mobileNum(cursor.getString(3));
					mTeacher.set_headImgUrl(cursor.getString(4));
					mTeacher.set_accountName(cursor.getString(5));
					mTeacher.set_userId(cursor.getString(6));
					teacherList.add(mTeacher);
				}while(cursor.moveToNext());
			}
			cursor.close();
			Collections.sort(teacherList,mTeacherComparator);
			mTeacherAdapter=new TeacherAdapter(this, teacherList);
			listView_teacher.setAdapter(mTeacherAdapter);
			listView_teacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switchActivity(mTeacherAdapter.getItem(position),TYPE_TEACHER);
				}
			});
		}
		db.close();
	}
	/**
	 * item must be a StuItem for TYPE_PARENT and a TeacherItem for TYPE_TEACHER, or the cast
	 * throws.
	 */
	private void switchActivity(Object item,int type){
		Intent intent=new Intent();
		// contactType is set for both types; a type other than the two constants leaves the intent
		// without a target class.
		intent.putExtra("contactType", type);
		if (type==TYPE_PARENT) {
			intent.setClass(this, MyDynamicActivity.class);
            // Parent rows open MyDynamicActivity with query type "0" and empty class_data, passing
            // the student's user id, head image and name as well as the whole item.
            intent.putExtra("parent", (StuItem)item);
            intent.putExtra("query_type", "0");
        	intent.putExtra("user_id", ((StuItem)item).get_userId());
			intent.putExtra("imghead",((StuItem)item).get_headImgUrl());
	        intent.putExtra("name",((StuItem)item).get_stuName());
	        intent.putExtra("class_data", "");
		}else if(type==TYPE_TEACHER){
			intent.setClass(this, ContactInfoActivity.class);
            // ContactInfoActivity reads this back with getSerializableExtra under the "teacher"
            // key, so TeacherItem must stay Serializable.
            intent.putExtra("teacher", (TeacherItem)item);
		}
		startActivity(intent);
	}
	public void initSearch() {
		// Swaps the header for the search bar and focuses the field so the keyboard opens on it.
		rl_head.setVisibility(View.GONE);
		linearLayout_search.setVisibility(View.VISIBLE);
		editText_search.requestFocus();
        inputMethodManager.showSoftInput(editText_search, 0);
    }
	public void exitSearch(){
		rl_head.setVisibility(View.VISIBLE);
		linearLayout_search.setVisibility(View.GONE);
		// The keyboard is hidden before the text is cleared; clearing fires the text watcher,
		// which removes both filters so the full lists return.
		inputMethodManager.hideSoftInputFromWindow(editText_search.getWindowToken(),0);
		editText_search.setText("");
	}
}
