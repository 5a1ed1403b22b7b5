/*
 * Lets a parent write a free-text entrustment for the current student, or edit or delete an
 * existing one, and sends the change to the server. setViews picks the mode once from the incoming
 * "content" extra. That mode decides what mId holds, and which endpoint and fields add() sends.
 * The submit and delete handlers each send one Volley request. On a successful reply they set
 * result 1 and close the screen.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @功能：家长嘱托
 */
public class AddOtherEntrustActivity extends BaseActivity implements View.OnClickListener {

    private Dialog mProgressDialog;
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    private TextView head_text;

    private TextView textView_submit;
    private EditText editText_input;
    private String mId;
    private Boolean mIsFromAdd;
    private final int TYPE_EDIT = 2;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bad_habbit_edit);
		// initViews must run first, because setViews writes into the views it looks up.
		initViews();
        setViews();
	}

    private void initViews() {
        head_text= (TextView) findViewById(R.id.head_text);
        textView_submit= (TextView) findViewById(R.id.textView_submit);
        textView_submit.setOnClickListener(this);
        findViewById(R.id.head_back_action).setOnClickListener(this);
        findViewById(R.id.textView_delete).setOnClickListener(this);
        editText_input= (EditText) findViewById(R.id.editText_input);
    }

    private void setViews() {
        textView_submit.setText("确定");
        String content=getIntent().getStringExtra("content");
        // A missing or empty "content" extra means a new entry. Any non-empty text means an
        // existing entry is being edited, and that text is preloaded into the input.
        mIsFromAdd=TextUtils.isEmpty(content);
        if(mIsFromAdd){
            // In add mode mId is the selected student's id, sent as stu_id. The delete button is
            // hidden because there is nothing to delete yet.
            mId= Constants.getmStuListEntity().getStuId();
            findViewById(R.id.textView_delete).setVisibility(View.GONE);
        }else{
            // In edit mode mId is the entry's own id, used by both the update and the delete
            // request.
            mId=getIntent().getStringExtra("id");
            findViewById(R.id.textView_delete).setVisibility(View.VISIBLE);
            editText_input.setText(content);
        }
        head_text.setText("家长嘱托");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textView_delete:
                delete();
                break;
            case R.id.head_back_action:
                finish();
                break;
            case R.id.textView_submit:
                add();
                break;
        }
    }

    private void add() {
        // Trimming first means input of only spaces counts as empty and is rejected before any
        // request is made.
        String content=editText_input.getText().toString().trim();
        if(TextUtils.isEmpty(content)){
            Toast.makeText(this, "请填写嘱托内容", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String,String> map=new HashMap<String, String>();
        map.put("content",content);
        // The date is formatted as a four-digit year, a two-digit month and a two-digit day joined
        // by hyphens. Only the add branch sends it; an update sends just the content and the id.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        Date date=new Date();
        String newTime=format.format(date);
        String url;
        if(mIsFromAdd){//添加
            url=Constants.ADDOTHERENTRUST;
            map.put("entrustTime", newTime);
            map.put("stu_id",mId);
        }else{//更新
            url=Constants.UPDATEOTHERENTRUST;
            map.put("id",mId);
        }

        // Blocking the button stops a second tap from sending a duplicate request while this one
        // is pending. A failure unblocks it, and a success closes the screen.
        textView_submit.setClickable(false);

        VolleyManager.getInstance().postString(Constants.SERVER + url, map, "addothertip",
                new NetResult<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        textView_submit.setClickable(true);
                        Toast.makeText(AddOtherEntrustActivity.this, "添加其他嘱托失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSucceed(String response) {
                        try {
                            // The server's msg text is shown as it is. A reply that isn't JSON, or
                            // has no msg, lands in the catch, so the screen stays open without a
                            // result.
                            String msg=new JSONObject(response).getString("msg");
                            Log.e("lalal","方法被执行");
                            Toast.makeText(AddOtherEntrustActivity.this,msg, Toast.LENGTH_SHORT).show();
                            // Result code 1 tells the calling screen that the entry changed.
                            setResult(1);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void delete() {
        HashMap<String,String> map=new HashMap<String, String>();
        map.put("id",mId);
        // Delete can only be reached in edit mode, so mId here is the entry id. It is sent with
        // getString, while add uses postString.
        mVolleyManager.getString(Constants.SERVER+ Constants.DELOTHERENTRUST,map,"delothertip", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast toast = Toast.makeText(AddOtherEntrustActivity.this,
                        "删除失败", Toast.LENGTH_SHORT);
                toast.show();

            }

            @Override
            public void onSucceed(String response) {
                try {
                    Log.e("9009i0",response);
                    // The msg is read only to check the reply's shape. A reply without it skips
                    // the success toast, the result and the finish.
                    new JSONObject(response).getString("msg");

                    Toast.makeText(AddOtherEntrustActivity.this, "删除嘱托成功", Toast.LENGTH_SHORT).show();
                    setResult(1);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


}
