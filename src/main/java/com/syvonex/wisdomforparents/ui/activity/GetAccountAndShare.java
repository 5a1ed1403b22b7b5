/*
 * Shows the login account, password and relation passed in by Intent extras, and lets the user
 * send them as an invitation by SMS, to a WeChat chat, or through the QQ share SDK. onCreate reads
 * the extras and calls getUserInfo, which posts the parent and student ids held in Constants. Only
 * a reply whose code parses to 200 leads on to getRelationship, which picks the inviter's relation
 * word and then calls initViews to fill the screen and wire the share buttons. Until that happens
 * no click listeners are set. The share link joins shareBaseUrl1 to 3 with the escaped student id,
 * the parent id and the account.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.ParentInfo;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.adapter.VolleyBitmapCache;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.BaseTitleBar;
import com.syvonex.wisdomforparents.ui.widget.CircleNetWorkImage;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

public class GetAccountAndShare extends BaseActivity implements View.OnClickListener {

    /**
     * Filled from the Intent extras in onCreate; getStringExtra yields null for a missing key, and
     * that null then replaces these empty defaults.
     */
    private String relation = "";
    private String account = "";
    private String password = "";
    private RelativeLayout messageShareBtn;
    private Tencent mTencent;
    private TextView accountTv;
    private TextView passwordTv;
    private TextView relationTv;
    private TextView tipTv;
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    private CircleNetWorkImage headIcon;
    private RelativeLayout weixinShareBtn;
    private RelativeLayout qqShareBtn;
    /**
     * Needs mVolleyManager to be assigned first, and field initializers run in declaration order,
     * so this line must stay below it. Head-image loads share the same request queue.
     */
    private ImageLoader imageLoader = new ImageLoader(mVolleyManager.mRequestQueue, new VolleyBitmapCache());
    private View iconLayout;
    private BaseTitleBar mBaseTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_account_and_share);
        Intent intent = getIntent();
        relation = intent.getStringExtra("relative");
        account = intent.getStringExtra("account");
        password = intent.getStringExtra("password");
        // The screen is filled only from the network callback, so its views stay empty and the
        // share buttons do nothing until the query succeeds.
        getUserInfo();

    }

    private void getUserInfo() {
        Map<String, String> mMap = new HashMap<String, String>();
        // Both ids come from the login and student state held in Constants, which must be set
        // before this activity opens.
        mMap.put("parentId", Constants.getLogin().getData().getParentId());
        mMap.put("stuId", Constants.getmStuListEntity().getStuId());
        mVolleyManager.getString(Constants.SERVER + Constants.QUERYPERSONALINFO, mMap, "queryPersonalInfo_parent_app.kq", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(GetAccountAndShare.this, "获取个人信息失败，请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String response) {
                Gson gson = new Gson();
                ParentInfo parentInfo = null;
                // -1 stands for a body that is not the expected JSON or a missing or non-numeric
                // code. It falls to the default branch, so nothing is shown.
                int result = -1;
                try {
                    parentInfo = gson.fromJson(response, ParentInfo.class);
                    // A null parse result, or a code such as "abc", throws here and is caught,
                    // which leaves result at -1.
                    result = Integer.parseInt(parentInfo.getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any other code, such as 500, is dropped without a message; only a network
                // failure shows a toast.
                switch (result) {
                    case 200:
                        getRelationship(parentInfo);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Word for how the logged-in parent relates to the student; set by getRelationship and read by
     * initViews and messageShare.
     */
    String relation_invitator;

    private void getRelationship(ParentInfo parentInfo) {
        // Maps relation codes 0 to 6 to a kinship word. Any other value leaves relation_invitator
        // as it was, and initViews still runs.
        switch (parentInfo.getData().getRelationOfStu()) {
            case 0:
                relation_invitator = "爸爸";
                break;
            case 1:
                relation_invitator = "妈妈";
                break;
            case 2:
                relation_invitator = "爷爷";
                break;
            case 3:
                relation_invitator = "奶奶";
                break;
            case 4:
                relation_invitator = "外公";
                break;
            case 5:
                relation_invitator = "外婆";
                break;
            case 6:
                relation_invitator = "其他亲属";
                break;
        }
        // Called at the end so that the invitation text built in initViews already has
        // relation_invitator.
        initViews();
    }

    private void initViews() {
        mBaseTitleBar = (BaseTitleBar) findViewById(R.id.id_base_title_bar);
        mBaseTitleBar.setTitleName(getString(R.string.send_an_invatation));
        mBaseTitleBar.setRightBtnVisible(true);
        mBaseTitleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        messageShareBtn = (RelativeLayout) findViewById(R.id.id_share_short_message);
        weixinShareBtn = (RelativeLayout) findViewById(R.id.id_share_weixin);
        qqShareBtn = (RelativeLayout) findViewById(R.id.id_share_qq);
        messageShareBtn.setOnClickListener(this);
        weixinShareBtn.setOnClickListener(this);
        qqShareBtn.setOnClickListener(this);
        // Kept in a field so that onActivityResult can forward results to it; it is null until
        // this line runs.
        mTencent = Constants.getmTencent();

        relationTv = (TextView) findViewById(R.id.id_relation);
        relationTv.setText(relation);

        accountTv = (TextView) findViewById(R.id.id_account);
        accountTv.setText(account);

        passwordTv = (TextView) findViewById(R.id.id_password);
        passwordTv.setText(password);

        tipTv = (TextView) findViewById(R.id.invation_detail);
        // mStuName is also read by messageShare, which can only be reached after this line because
        // the buttons get their listeners in this method.
        mStuName = Constants.getmStuListEntity().getStuName();
        tipTv.setText(mStuName + relation_invitator + "邀请您一起关注" + mStuName + "的成长");

        headIconSet();
        iconLayout = findViewById(R.id.id_icon_ll);
        iconLayout.setAlpha(0.5f);


    }

    private void headIconSet() {
        headIcon = (CircleNetWorkImage) findViewById(R.id.id_icon);
        // The head image path from the login data is appended to the server base, so that path is
        // expected to be relative.
        String uri = Constants.SERVER + Constants.getLogin().getData().getHeadImgUrl();
        Log.d("devlog", "Uri --- " + uri);
        headIcon.setImageUrl(uri, imageLoader);
    }

    private String mStuName;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_share_short_message:
                Log.d("devlog", "message share");
                messageShare();
                break;
            case R.id.id_share_weixin:
                Log.d("devlog", "weixin share");
                weixinShare();
                break;
            case R.id.id_share_qq:
                Log.d("devlog", "qq share");
                qqShare();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the QQ share outcome. Completion and cancel each show a long toast, while an error
     * shows nothing.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Toast.makeText(GetAccountAndShare.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {
            Toast.makeText(GetAccountAndShare.this, "分享取消", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Pieces of the invitation link. Both qqShare and weixinShare join them as base?stuId=<escaped
     * id>&parentId=<id>&account=<account>, and only the student id goes through escape.
     */
    String shareBaseUrl1 = Constants.SERVER + Constants.GET_SHARE_HTML5 + "?stuId=";
    String shareBaseUrl2 = "&parentId=";
    String shareBaseUrl3 = "&account=";

    private void qqShare() {
        Bundle bundle = new Bundle();
        // 分享类型：图文分享
        bundle.putInt("req_type", 1);
        // 分享的标题。注：PARAM_TITLE、PARAM_IMAGE_URL、PARAM_SUMMARY不能全为空，最少必须有一个是有值的。
        bundle.putString("title", "智慧家园的邀请");
        bundle.putString("summary", "邀请您一起关注" + Constants.getmStuListEntity().getStuName() + "成长");
        String url = shareBaseUrl1 + escape(Constants.getmStuListEntity().getStuId()) + shareBaseUrl2 + Constants.getLogin().getData().getParentId() + shareBaseUrl3 + account;
        Log.d("devlog", "分享的链接" + url);

        bundle.putString("targetUrl", url);
        // 分享的图片URL
        bundle.putString("imageUrl", "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
        bundle.putString("appName", "智慧家园家长端");
        // The SDK reports back through qqShareListener, which depends on onActivityResult
        // forwarding the result to mTencent.
        mTencent.shareToQQ(this, bundle, qqShareListener);
    }

    /**
     * Percent-escapes every char that is not a letter or digit: a char below 256 becomes % plus
     * its hex code, and any other char becomes %u plus its hex code. Character's tests are
     * Unicode-aware, so non-ASCII letters also pass through unchanged. Traced: "a-\n" gives
     * "a%2d%0a", and U+4E2D gives "%u4e2d". Hex is lower case and %u codes are not padded, so
     * U+0100 becomes "%u100". Capacity is reserved for the worst case of six output chars per
     * input char.
     */
    public String escape(String src) {
        int i;
        char j;
        StringBuffer tmp = new StringBuffer();
        tmp.ensureCapacity(src.length() * 6);
        for (i = 0; i < src.length(); i++) {
            j = src.charAt(i);
            if (Character.isDigit(j) || Character.isLowerCase(j) || Character.isUpperCase(j))
                tmp.append(j);
            else if (j < 256) {
                tmp.append("%");
                // Pads one-digit codes, so a tab (9) becomes %09 rather than %9.
                if (j < 16)
                    tmp.append("0");
                tmp.append(Integer.toString((int) j, 16));
            } else {
                tmp.append("%u");
                tmp.append(Integer.toString((int) j, 16));
            }
        }
        return tmp.toString();
    }

    private void weixinShare() {
        Log.d("devlog", "weixinShare");
        IWXAPI api = Constants.getWeixinAPI();
        // Without the app installed, only a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "没有发现微信应用，请下载安装", Toast.LENGTH_SHORT).show();
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            String url = shareBaseUrl1 + escape(Constants.getmStuListEntity().getStuId()) + shareBaseUrl2 + Constants.getLogin().getData().getParentId() + shareBaseUrl3 + account;

            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "来自智慧家园的邀请";
            msg.description = "邀请您一起关注" + Constants.getmStuListEntity().getStuName() + "的成长";

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Tags the request with "webpage" followed by the current millisecond count, so each
            // send has its own transaction id.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // The session scene sends the page to a single chat.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            Constants.getWeixinAPI().sendReq(req);
        }
    }

    private String buildTransaction(final String type) {
        // A null type yields the millisecond count alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void messageShare() {
        // The smsto: URI addresses the message to the account, so the account is used as the phone
        // number. The body repeats the account and password.
        Uri smsToUri = Uri.parse("smsto:" + account);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", mStuName + "小朋友的" + relation_invitator + "邀请您加入智慧家园关注" + mStuName + "的成长\n" + "账号: " + account + "\n" + "密码:" + password);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mTencent is set only in initViews, so results that arrive before the user query succeeds
        // are not forwarded.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }
}
