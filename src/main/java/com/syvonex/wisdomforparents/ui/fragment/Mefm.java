/*
 * Shows a grid of entries that each open a fixed activity, plus an image carousel whose entries
 * come from the server. onCreateView builds a MyFlipper over the ViewFlipper and its radio group,
 * wires the entry clicks, then requests the carousel list. A reply with code 200 makes
 * downloadImage fill the links and titles arrays and pass FlipImage items to MyFlipper. loadUrl
 * later reads those arrays by the flipper's displayed index. initPresenter logs the stored account
 * into the IM service.
 */
package com.syvonex.wisdomforparents.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.IM.utils.LoginBusiness;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.CarouselImg;
import com.syvonex.wisdomforparents.model.bean.FlipImage;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.activity.AccountActivity;
import com.syvonex.wisdomforparents.ui.activity.HealthManageActivity;
import com.syvonex.wisdomforparents.ui.activity.LeaveManageActivity;
import com.syvonex.wisdomforparents.ui.activity.LinkActivity;
import com.syvonex.wisdomforparents.ui.activity.MedicineTipActivity;
import com.syvonex.wisdomforparents.ui.activity.OtherTipActivity;
import com.syvonex.wisdomforparents.ui.activity.ProfileActivity;
import com.syvonex.wisdomforparents.ui.activity.RelativeShareActivity;
import com.syvonex.wisdomforparents.ui.activity.ShuttleRecordActivity;
import com.syvonex.wisdomforparents.ui.activity.WeekRecipe;
import com.syvonex.wisdomforparents.ui.base.BaseFragment;
import com.syvonex.wisdomforparents.ui.view.MyFlipper;
import com.syvonex.wisdomforparents.utills.SPUtills;
import com.google.gson.Gson;
import com.tencent.TIMCallBack;

import java.util.HashMap;

/**
 * 我 Fragment
 */
public class Mefm extends BaseFragment implements View.OnClickListener {

    /**
     * Root view. initListener looks the clickable layouts up in it, so it must be inflated first.
     */
    private View mView;
    // 定义ViewFlipper自动轮播图片
    private ViewFlipper mViewFlipper;
    private RadioGroup flipperRadioGroup;
    private MyFlipper mMyFlipper;
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    /**
     * Last parsed carousel reply. downloadImage reads its data list, so it is only set once
     * onSucceed has run.
     */
    private CarouselImg mCarouselImg;
    /**
     * Parallel to titles and to the carousel data: index i holds entry i's link, which loadUrl
     * prefixes with Constants.SERVER.
     */
    private String[] links;
    private String[] titles;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = View.inflate(getContext(), R.layout.fm_me, null);
        mViewFlipper = (ViewFlipper) mView.findViewById(R.id.viewFlipper);
        flipperRadioGroup = (RadioGroup) mView.findViewById(R.id.radioGroup_flipper);
        // MyFlipper gets both the flipper and the radio group, and later receives the FlipImage
        // array from downloadImage.
        mMyFlipper = new MyFlipper(getContext(), mViewFlipper, flipperRadioGroup);

        initData();
        getUrl();
        return mView;
    }

    private void initData() {
        initListener();
    }

    private void initListener() {
        mView.findViewById(R.id.linearLayout_recipe).setOnClickListener(this);//周食谱
        mView.findViewById(R.id.linearLayout_shuttle).setOnClickListener(this);//乘车记录
        mView.findViewById(R.id.linearLayout_account).setOnClickListener(this);//账户
        mView.findViewById(R.id.linearLayout_share).setOnClickListener(this);//亲属共享
        mView.findViewById(R.id.linearLayout_growth).setOnClickListener(this);//幼儿档案
        mView.findViewById(R.id.linearLayout_leave).setOnClickListener(this);//请假记录
        mView.findViewById(R.id.linearLayout_entrust).setOnClickListener(this);//委托提接
        mView.findViewById(R.id.linearLayout_health).setOnClickListener(this);//晨检晚检
        mView.findViewById(R.id.linearLayout_medicine).setOnClickListener(this);//喂药记录
    }

    @Override
    protected void initPresenter() {
        LoginToIMServer();
    }

    private void LoginToIMServer() {
        // Username and sig come from the stored login reply. Both callbacks are empty, so the
        // outcome of the IM login is ignored here.
        LoginBusiness.loginIm(Constants.getLogin().getData().getUsername(), Constants.getLogin().getData().getSig(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {
            }
        });

    }


    @Override
    public void onClick(View view) {
        // Each layout id maps to exactly one activity, opened through jumpTo; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.linearLayout_health://晨检晚检
                jumpTo(HealthManageActivity.class);
                break;
            case R.id.linearLayout_shuttle://乘车记录
                jumpTo(ShuttleRecordActivity.class);
                break;
            case R.id.linearLayout_recipe://周食谱
                jumpTo(WeekRecipe.class);
                break;
            case R.id.linearLayout_growth://幼儿档案
                jumpTo(ProfileActivity.class);
                break;
            case R.id.linearLayout_leave://请假记录
                jumpTo(LeaveManageActivity.class);
                break;
            case R.id.linearLayout_medicine://喂药记录
                jumpTo(MedicineTipActivity.class);
                break;
            case R.id.linearLayout_share://亲属共享
                jumpTo(RelativeShareActivity.class);
                break;
            case R.id.linearLayout_entrust://其他提醒
                jumpTo(OtherTipActivity.class);
                break;
            case R.id.linearLayout_account://账户资料与管理
                jumpTo(AccountActivity.class);
                break;
        }
    }

    private void jumpTo(Class clazz) {
        // Opens the activity with a plain intent; no extras are passed.
        Intent starter = new Intent(getActivity(), clazz);
        startActivity(starter);
    }

    /**
     * 获取下载图片的地址列表
     */
    public void getUrl() {
        // schoolId falls back to an empty string when none is stored, and that empty value is
        // still sent.
        String schoolId = (String) SPUtills.get(getContext(), "schoolId", "");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("schoolId", schoolId);
        param.put("belongTo", "1");
        mVolleyManager.getString(Constants.SERVER + Constants.QUERYINDEXCAROUSELIMG,
                param, "queryIndexCarouselImg_app.kq", new NetResult<String>() {
                    // Failures are ignored, and the carousel keeps whatever it showed before.
                    @Override public void onFailure(VolleyError error) {

                    }
                    @Override
                    public void onSucceed(String response) {
                        Gson gson = new Gson();
                        // -1 is the fallback. If getCode is not a number, parseInt throws, the
                        // exception is only printed, and the switch falls to default, so nothing
                        // changes. For example, code "200" loads images, while "500" or "ok"
                        // leaves the carousel as it was.
                        int code = -1;
                        mCarouselImg = gson.fromJson(response, CarouselImg.class);
                        try {
                            code = Integer.parseInt(mCarouselImg.getCode());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        switch (code) {
                            case 200:
                                downloadImage();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }


    /**
     * 更新ViewFlipper里面的内容
     */
    public void downloadImage() {
        // amount follows the reply's data list, and the urls, links, titles and flipImage arrays
        // all share its indexes.
        int amount = mCarouselImg.getData().size();
        String[] urls = new String[amount];
        //点击ViewFlipper响应网页跳转
        links = new String[amount];
        titles = new String[amount];
        FlipImage[] flipImage = new FlipImage[amount];
        for (int i = 0; i < amount; i++) {
            urls[i] = Constants.SERVER + mCarouselImg.getData().get(i).getImgUrl();
            // Backslashes in the image path become forward slashes. Pairs are replaced first, so a
            // doubled separator yields a single slash: a path with two backslash characters
            // between "img" and "a.png" becomes "img/a.png", not "img//a.png".
            urls[i] = urls[i].replace("\\\\", "/");
            urls[i] = urls[i].replace("\\", "/");
            links[i] = mCarouselImg.getData().get(i).getLinkUrl();
            titles[i] = mCarouselImg.getData().get(i).getTitle();
            flipImage[i] = new FlipImage(i, urls[i], links[i]);
        }
        // With zero entries MyFlipper is not called, but links and titles are still replaced with
        // empty arrays.
        if (amount != 0) {
            mMyFlipper.downloadImage(flipImage);
        }
    }

    /**
     * Delegates to MyFlipper; showPrevious below does the same for the other direction.
     */
    public void showNext() {
        mMyFlipper.showNext();
    }

    public void showPrevious() {
        mMyFlipper.showPrevious();
    }

    public void loadUrl() {
        Intent intent = new Intent(getActivity(), LinkActivity.class);
        // The displayed child index picks the link and title, so this expects flipper child i to
        // belong to carousel entry i and downloadImage to have filled links and titles already.
        // Unlike the image URLs, the link gets the server prefix without any backslash conversion.
        intent.putExtra("link", Constants.SERVER + links[mViewFlipper.getDisplayedChild()]);
        intent.putExtra("title", titles[mViewFlipper.getDisplayedChild()]);
        getActivity().startActivity(intent);
    }
}
