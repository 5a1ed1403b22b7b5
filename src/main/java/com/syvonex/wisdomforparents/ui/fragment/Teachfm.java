/*
 * Shows a home tab with five menu tiles and an image carousel. Each tile click goes through
 * onClick to jumpTo, which starts the activity for that tile. When the view is created, getUrl
 * asks the server for the carousel entries of the stored school. A reply whose code parses to 200
 * goes to downloadImage, which fills the image URLs, links and titles and hands FlipImage objects
 * to MyFlipper. loadUrl opens the entry for the flipper's displayed child through the shared links
 * and titles arrays, so a successful reply must have filled them first; showNext and showPrevious
 * just forward to MyFlipper.
 */
package com.syvonex.wisdomforparents.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.CarouselImg;
import com.syvonex.wisdomforparents.model.bean.FlipImage;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.activity.AppCenter;
import com.syvonex.wisdomforparents.ui.activity.EduResource;
import com.syvonex.wisdomforparents.ui.activity.LinkActivity;
import com.syvonex.wisdomforparents.ui.activity.ParentingActivity;
import com.syvonex.wisdomforparents.ui.activity.ShowShowSpaceActivity;
import com.syvonex.wisdomforparents.ui.activity.TeachingCornerClassNameActivity;
import com.syvonex.wisdomforparents.ui.base.BaseFragment;
import com.syvonex.wisdomforparents.ui.view.MyFlipper;
import com.syvonex.wisdomforparents.utills.SPUtills;
import com.google.gson.Gson;

import java.util.HashMap;

public class Teachfm extends BaseFragment implements View.OnClickListener {
    private View mView;
    private LinearLayout mLinearLayout_teach;
    private LinearLayout mLinearLayout_edu; //教育资源
    private LinearLayout mLinearLayout_app_center; //应用中心
    private LinearLayout mLinearLayoutClassroom;
    private LinearLayout mLinearLayout_showshowspace;
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    private ViewFlipper mViewFlipper;
    private RadioGroup flipperRadioGroup;
    private MyFlipper mMyFlipper;
    /**
     * Last parsed carousel reply; downloadImage reads its data list, so it is always set before
     * downloadImage runs.
     */
    private CarouselImg mCarouselImg;
    /**
     * Parallel to the FlipImage array: index i of links and titles belongs to the image with index
     * i. Both stay null until the first reply with code 200 and are replaced on each later one.
     */
    private String[] links;
    private String[] titles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = View.inflate(getContext(), R.layout.fm_teach, null);
        /**
         * 轮播图
         */
        mViewFlipper = (ViewFlipper) mView.findViewById(R.id.viewFlipper);
        flipperRadioGroup = (RadioGroup) mView.findViewById(R.id.radioGroup_flipper);
        // MyFlipper receives both the flipper and the radio group, and all carousel paging in this
        // fragment goes through it.
        mMyFlipper = new MyFlipper(getContext(), mViewFlipper, flipperRadioGroup);
        mLinearLayout_teach = (LinearLayout) mView.findViewById(R.id.linearLayout_teach);
        mLinearLayout_edu = (LinearLayout) mView.findViewById(R.id.linearLayout_education);
        mLinearLayout_app_center = (LinearLayout) mView.findViewById(R.id.linearLayout_appcentre);
        mLinearLayoutClassroom = (LinearLayout) mView.findViewById(R.id.linearLayout_classroom);
        mLinearLayout_showshowspace = (LinearLayout) mView.findViewById(R.id.linearLayout_showshowspace  );
        // Listeners are attached before the request. getUrl returns at once, and the carousel is
        // filled later in the callback, after the view has been returned.
        initData();
        getUrl();
        return mView;
    }

    private void initData() {
        initListener();
    }

    private void initListener() {
        mLinearLayout_teach.setOnClickListener(this);
        mLinearLayout_edu.setOnClickListener(this);
        mLinearLayout_app_center.setOnClickListener(this);
        mLinearLayoutClassroom.setOnClickListener(this);
        mLinearLayout_showshowspace.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Ids not listed here fall through the switch and nothing starts.
        switch (v.getId()) {
            case R.id.linearLayout_teach:
                jumpTo(TeachingCornerClassNameActivity.class);
                break;
            case R.id.linearLayout_education://教育资源
                jumpTo(EduResource.class);
                break;
            case R.id.linearLayout_classroom:
                jumpTo(ParentingActivity.class);
                break;
            case R.id.linearLayout_appcentre:
                jumpTo(AppCenter.class);
                break;
            case R.id.linearLayout_showshowspace:
                jumpTo(ShowShowSpaceActivity.class);
                break;
        }
    }

    public void jumpTo(Class clazz) {
        Intent starter = new Intent(getActivity(), clazz);
        startActivity(starter);
    }

    @Override
    protected void initPresenter() {

    }

    /**
     * 获取轮播图的URL链接
     */
    public void getUrl() {
        // The request sends the schoolId saved in preferences together with belongTo fixed at "1".
        String schoolId = (String) SPUtills.get(getContext(), "schoolId", "");
        HashMap<String, String> map = new HashMap<>();

        map.put("schoolId", schoolId);
        map.put("belongTo", "1");

        mVolleyManager.getString(Constants.SERVER + Constants.QUERYINDEXCAROUSELIMG, map, "queryIndexCarouselImg_app.kq", new NetResult<String>() {
            @Override
            public void onSucceed(String result) {
                Gson gson = new Gson();
                mCarouselImg = gson.fromJson(result, CarouselImg.class);
                // Starting at -1 means a code that is missing or not a number, such as "abc",
                // leaves -1 after the caught exception and reaches the default branch, so nothing
                // is shown; "200" parses to 200 and loads the images.
                int mCode = -1;
                try {
                    mCode = Integer.parseInt(mCarouselImg.getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (mCode) {
                    case 200:
                        downloadImage();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(VolleyError e) {

            }
        });
    }

    public void downloadImage() {
        // Each call allocates fresh arrays of the data list's size, so earlier links and titles
        // are dropped.
        int size = mCarouselImg.getData().size();
        String[] urls = new String[size];
        links = new String[size];
        titles = new String[size];
        FlipImage[] flipImage = new FlipImage[size];
        for (int i = 0; i < size; i++) {
            urls[i] = Constants.SERVER + mCarouselImg.getData().get(i).getImgUrl();
            // Backslashes become forward slashes: the pair of backslash characters is replaced
            // first, then any single one left. With the steps swapped, a path such as img\\a.jpg
            // would become img//a.jpg instead of img/a.jpg.
            urls[i] = urls[i].replace("\\\\", "/");
            urls[i] = urls[i].replace("\\", "/");
            links[i] = mCarouselImg.getData().get(i).getLinkUrl();
            titles[i] = mCarouselImg.getData().get(i).getTitle();
            flipImage[i] = new FlipImage(i, urls[i], links[i]);
        }
        // With an empty list the arrays become empty, but the flipper keeps what it showed before.
        if (size != 0) {
            mMyFlipper.downloadImage(flipImage);
        }
    }

    public void showNext() {
        mMyFlipper.showNext();
    }

    public void showPrevious() {
        mMyFlipper.showPrevious();
    }

    /**
     * The displayed child's index picks both the link and the title, and the link is prefixed with
     * Constants.SERVER, so it is used as a server path. For example, with the third image on
     * screen, index 2 is used for both arrays.
     */
    public void loadUrl() {
        Intent intent = new Intent(getActivity(), LinkActivity.class);
        intent.putExtra("link", Constants.SERVER + links[mViewFlipper.getDisplayedChild()]);
        intent.putExtra("title", titles[mViewFlipper.getDisplayedChild()]);
        getActivity().startActivity(intent);
    }
}
