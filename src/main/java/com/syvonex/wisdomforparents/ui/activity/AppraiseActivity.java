/*
 * Shows the selected child's growth record: name, class and term, a teacher remark, and five star
 * ratings. Each rating is given for the start, the middle and the end of term. getData fetches the
 * record by student id and calls showData only for a reply that has records and code 200. showData
 * fills the fixed fields and selects the start of term. From then on the term radio group calls
 * setCurrent, which swaps the remark and the five ratings for the chosen stage using the shared
 * mGrowthRecord and mList. Failed, empty or error replies show a no-record toast and close the
 * screen.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.GrowthRecord;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.MyRatingBar;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @功能：宝宝教师点评
 */
public class AppraiseActivity extends BaseActivity implements View.OnClickListener {

    private TextView textView_head_text;
    private BitmapUtils mBitmapUtils;
    private ImageView imageView_userhead;
    private MyRatingBar ratingBar1, ratingBar2, ratingBar3, ratingBar4, ratingBar5;
    private TextView textView_term, textView_username, textView_remark;
    private GrowthRecord mGrowthRecord;
    private GrowthRecord.DataEntity mDataEntity;
    private List<GrowthRecord.DataEntity.PullulaterecordEntity> mList;
    private RadioGroup radioGroup_term;
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    /**
     * Shown in place of an empty remark, both on first display and when the stage is switched.
     */
    private final String NO_REMARK = "暂无寄语";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appraise);
        // Created before initViews, which uses it straight away to load the head image.
        mBitmapUtils = new BitmapUtils(this);
        initViews();
        getData();
    }

    private void initViews() {
        // 隐藏搜索按钮
        findViewById(R.id.head_search_action).setVisibility(
                View.INVISIBLE);
        textView_head_text = (TextView) findViewById(R.id.head_text);
        textView_head_text
                .setText("幼儿在园成长记录");

        imageView_userhead = (ImageView) findViewById(R.id.imageView_userhead);
        // substring(1) drops the path's first character before it is appended to the server
        // address; for example, "/img/a.jpg" is appended as "img/a.jpg".
        String imgUrl = Constants.getStudentInfo().getData().getHeadImgUrl();
        if (imgUrl != null && !imgUrl.isEmpty()) {
            mBitmapUtils.display(imageView_userhead, Constants.SERVER
                    + imgUrl.substring(1));
        }
        findViewById(R.id.head_back_action).setOnClickListener(this);
        textView_username = (TextView) findViewById(R.id.textView_username);
        textView_term = (TextView) findViewById(R.id.textView_term);

        radioGroup_term = (RadioGroup) findViewById(R.id.radioGroup_term);
        radioGroup_term
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // An id other than the three buttons falls back to index 0, the start of
                        // term.
                        int current = 0;
                        switch (checkedId) {
                            case R.id.radio_begin:
                                current = 0;
                                break;
                            case R.id.radio_midterm:
                                current = 1;
                                break;
                            case R.id.radio_end:
                                current = 2;
                                break;
                        }
                        // setCurrent reads mGrowthRecord and mList, so a tap before showData has
                        // run shows nothing; showData then starts again from the first term.
                        if (mList != null) {
                            setCurrent(current);
                        }
                    }
                });

        ratingBar1 = (MyRatingBar) findViewById(R.id.ratingBar1);
        ratingBar2 = (MyRatingBar) findViewById(R.id.ratingBar2);
        ratingBar3 = (MyRatingBar) findViewById(R.id.ratingBar3);
        ratingBar4 = (MyRatingBar) findViewById(R.id.ratingBar4);
        ratingBar5 = (MyRatingBar) findViewById(R.id.ratingBar5);
        textView_remark = (TextView) findViewById(R.id.textView_remark);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_action:
                finish();
                break;
        }
    }

    /**
     * Index 0, 1 or 2 selects the start, middle or end columns. Any other index changes nothing
     * except the empty-remark check below.
     */
    private void setCurrent(int current) {
        switch (current) {
            case 0:// 开学
                textView_remark.setText(mGrowthRecord.getData()
                        .getTeachEvaluate());
                // The five bars read records 0 to 4 in order, so mList must hold at least five
                // entries. Records after the fifth are not shown.
                ratingBar1.setStar(mList.get(0).getKxStar());
                ratingBar2.setStar(mList.get(1).getKxStar());
                ratingBar3.setStar(mList.get(2).getKxStar());
                ratingBar4.setStar(mList.get(3).getKxStar());
                ratingBar5.setStar(mList.get(4).getKxStar());
                break;
            case 1:// 期中
                textView_remark.setText(mGrowthRecord.getData()
                        .getTeachEvaluateQz());
                ratingBar1.setStar(mList.get(0).getQzStar());
                ratingBar2.setStar(mList.get(1).getQzStar());
                ratingBar3.setStar(mList.get(2).getQzStar());
                ratingBar4.setStar(mList.get(3).getQzStar());
                ratingBar5.setStar(mList.get(4).getQzStar());
                break;
            case 2:// 期末
                textView_remark.setText(mGrowthRecord.getData()
                        .getTeachEvaluateQm());
                ratingBar1.setStar(mList.get(0).getQmStar());
                ratingBar2.setStar(mList.get(1).getQmStar());
                ratingBar3.setStar(mList.get(2).getQmStar());
                ratingBar4.setStar(mList.get(3).getQmStar());
                ratingBar5.setStar(mList.get(4).getQmStar());
                break;
        }
        // Checked after the switch, so an empty remark for any stage falls back to NO_REMARK.
        if(textView_remark.length()==0){
            textView_remark.setText(NO_REMARK);
        }
    }

    private void getData() {
        Map<String,String> mMap=new HashMap<String,String>();
        mMap.put("stuId", Constants.getmStuListEntity().getStuId());
        mVolleyManager.getString(Constants.SERVER+Constants.GET_GROWTH_RECORD,mMap,"queryStuPullulateByStuid_app.kq", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(AppraiseActivity.this, "暂无该生信息", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSucceed(String response) {
                Log.i("res",response);
                Gson gson=new Gson();
                mGrowthRecord=gson.fromJson(response, GrowthRecord.class);
                // A reply with no data or an empty record list has nothing to show, whatever its
                // code: the student is reported as having no record and the screen closes.
                if(mGrowthRecord.getData()==null||0==mGrowthRecord.getData().getPullulaterecord().size()){
                    Toast.makeText(AppraiseActivity.this, "暂无该生信息", Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    // A code that isn't a number stays -1 and is handled like the listed error
                    // codes.
                    int code=-1;
                    try {
                        code=Integer.parseInt(mGrowthRecord.getCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A code that is neither 200 nor one of the listed errors leaves the screen
                    // open with its views unfilled.
                    switch (code){
                        case -1:
                        case 404:
                        case 417:
                        case 500:
                        case 503:
                        case 504:
                            Toast.makeText(AppraiseActivity.this, "暂无该生信息", Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case 200:
                            showData();
                            break;
                    }
                }

            }
        });

    }

    private void showData() {

        // 设置幼儿名字
        textView_username.setText(mGrowthRecord.getData()
                .getStuName());

        // 设置学期
        String term = "";
        // Term 0 and 1 become the first and second semester suffix. Any other value adds no suffix
        // to the class name.
        switch (mGrowthRecord.getData().getTerm()) {
            case 0: {
                term = "上学期";
                break;
            }
            case 1: {
                term = "下学期";
                break;
            }
        }
        textView_term.setText(mGrowthRecord.getData()
                .getClsName() + term);

        // 设置寄语
        if(mGrowthRecord.getData().getTeachEvaluate().length()==0){
            textView_remark.setText(NO_REMARK);
        }else{
            textView_remark.setText(mGrowthRecord
                    .getData().getTeachEvaluate());
        }

        // 设置评定
        mDataEntity = mGrowthRecord
                .getData();
        // mList is set before the radio group is checked, because the change listener only calls
        // setCurrent once mList is non-null.
        mList = mDataEntity
                .getPullulaterecord();
        radioGroup_term.check(R.id.radio_begin);
        // check fires the listener only when the selection changes. This call still applies the
        // start-of-term values when radio_begin was already selected; otherwise those values are
        // simply set twice.
        setCurrent(0);

    }
}
