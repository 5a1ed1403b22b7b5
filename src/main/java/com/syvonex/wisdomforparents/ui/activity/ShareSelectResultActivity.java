/*
 * Lets the parent invite a relative by phone number and then hands the issued account on for
 * sharing. The relation name, its dictionary id and a custom-relation flag arrive as intent extras
 * and stay in fields for the whole screen. The number is typed or picked from the contacts app,
 * checked against a mobile-number pattern, and posted to one of two server endpoints chosen by the
 * custom flag. A reply with code 200 and data opens GetAccountAndShare with the account and
 * password. A reply with code -1, or a network failure, shows its message in the tip text.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.ResponseBean;
import com.syvonex.wisdomforparents.model.bean.ShareAccountBean;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.BaseTitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One click listener serves both the contact-picker button and the send button.
 */
public class ShareSelectResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTextView;
    private EditText mEditText;
    private ImageButton mailListBtn;
    private Button shareBtn;
    private TextView tipTextView;
    private BaseTitleBar mBaseTitleBar;
    /**
     * Request code passed to startActivityForResult when the contact picker is opened.
     */
    private int REQUEST_CODE = 10086;
    /**
     * Relation name from the intent, shown in the invitee line, posted as degreeName for custom
     * relations and passed on to the share screen.
     */
    private String lastChoose = "";
    /**
     * Relation key from the intent, posted only when the relation is not custom.
     */
    private String dictId = "";
    /**
     * Picks both the endpoint and whether the relation travels as degreeName or as dictId.
     */
    private boolean customRelation = false;  //是否自定义关系
    private VolleyManager mVolleyManager = VolleyManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_select_result);
        Intent intent = getIntent();
        // Extras must be read before initViews, because the invitee text is built from lastChoose.
        lastChoose = intent.getStringExtra("relative");  //关系的名称
        dictId = intent.getStringExtra("dictId");  //关系的pk
        customRelation = intent.getBooleanExtra("customRelative",false);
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
        mTextView = (TextView) findViewById(R.id.id_select_share_tip_tv);
        // Joins the current student's name with the relation name, so the invitee reads as that
        // student's relative.
        mTextView.setText("被邀请人：" + Constants.getmStuListEntity().getStuName() + lastChoose);
        mEditText = (EditText) findViewById(R.id.id_select_share_tel_et);
        mailListBtn = (ImageButton) findViewById(R.id.id_select_share_mail_list);
        mailListBtn.setOnClickListener(this);
        shareBtn = (Button) findViewById(R.id.id_select_share_btn);
        shareBtn.setOnClickListener(this);
        tipTextView = (TextView) findViewById(R.id.id_get_account_tip);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Hides any earlier error as soon as the number is edited, so an old failure
                // message does not linger.
                tipTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any successful result is read as a picked contact.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            ContentResolver contentResolver = getContentResolver();
            // This cursor holds the picked contact's row, which gives its display name and _ID but
            // not its numbers.
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int columnNumber = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                String name = cursor.getString(columnNumber);
                String contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // Phone numbers live in a separate data table, so a second query selects the rows
                // whose CONTACT_ID equals the picked contact's id.
                Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contact_id}, null);
                if (phones != null) {
                    // 联系人可能没有电话号码
                    if (phones.moveToFirst()) {
                        // Only the first number is used when a contact has several.
                        int columnIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String number = phones.getString(columnIndex);
                        Log.e("contactPick", "name::" + name + "nuber" + number);
                        mEditText.setText(number);
                        // Puts the caret after the last digit, e.g. at position 11 for an 11-digit
                        // number.
                        mEditText.setSelection(number.length());
                    }
                    phones.close();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_select_share_mail_list:
                // Opens the system contact picker; the chosen contact comes back in
                // onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CODE);
                break;
            case R.id.id_select_share_btn:
                sendAnInvatation();
                break;
            default:
        }
    }

    /**
     * 校验合法电话号码：
     */
    private boolean isPhoneNumber(String tel) {
        // Needs 13, 15, 17 or 18 plus one more digit, then eight digits: 13812345678 passes, while
        // 12812345678 fails on its prefix.
        String exp = "^(((13[0-9]{1})|(17[0-9]{1})|(15[0-9]{1})|(18[0-9]{1}))+\\d{8})$";
        Pattern p = Pattern.compile(exp);
        Matcher m = p.matcher(tel);
        return m.matches();
    }

    /**
     * 发送邀请，成功后跳转到分享页面
     */
    private void sendAnInvatation() {
        String url;
        // The custom flag alone decides which invitation endpoint is called.
        if(customRelation) {
            url = Constants.SERVER + Constants.RELATIVE_INVATATION_CUSTON;
        }else{
            url = Constants.SERVER + Constants.RELATIVE_INVATATION;
        }
        Log.d("appDebug","url = " + url);
        // Trimmed so that spaces around a pasted or picked number do not fail the pattern.
        final String tel = mEditText.getText().toString().trim();
        // An invalid number only shows a toast, and no request is sent.
        if (!isPhoneNumber(tel)) {
            Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> postMap = new HashMap<>();
            // Appending "" turns the numeric user and student ids into strings for the form map.
            postMap.put("userId", Constants.getLogin().getData().getUserId() + "");
            if (customRelation){ //自定义关系
                postMap.put("degreeName", lastChoose);
            }else {
                postMap.put("dictId", dictId);
            }
            postMap.put("mobileNum", tel);
            postMap.put("stuId", Constants.getmStuListEntity().getStuId() + "");
            // The reply is handled in the callback below, which updates the tip view or navigates.
            mVolleyManager.postString(url, postMap, "shareSelectResult", new NetResult() {
                @Override
                public void onFailure(VolleyError error) {
                    Log.e("appDebug", error.getMessage(), error);
                    // The tip stays visible until the number is next edited.
                    tipTextView.setVisibility(View.VISIBLE);
                    tipTextView.setText("网络访问失败");
                    Log.e("appDebug", "网络访问失败");
                }

                @Override
                public void onSucceed(Object response) {
                    Log.d("appDebug", response.toString());
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic type ShareAccountBean, so Gson builds the
                    // data field as that bean.
                    Type type = new TypeToken<ResponseBean<ShareAccountBean>>() {
                    }.getType();
                    final ResponseBean<ShareAccountBean> responseBeans = gson.fromJson(response.toString(), type);
                    // -1 shows the server's message, and 200 moves on to sharing; any other code
                    // changes nothing on screen.
                    switch (responseBeans.getCode()) {
                        case -1:
                            tipTextView.setVisibility(View.VISIBLE);
                            tipTextView.setText(responseBeans.getMsg());
                            break;
                        case 200:    //获取账户成功后跳转分享
                            ShareAccountBean shareAccountBean = responseBeans.getData();
                            // A 200 reply without data stays on this screen.
                            if (shareAccountBean != null) {
                                platformShare(shareAccountBean);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    //选择要分享的第三方平台
    private void platformShare(ShareAccountBean bean) {
        Intent intent = new Intent();
        // The share screen receives the issued credentials together with the relation name.
        intent.putExtra("account", bean.getAccount());
        intent.putExtra("password", bean.getPassword());
        intent.putExtra("relative",lastChoose);
        intent.setClass(this, GetAccountAndShare.class);
        startActivity(intent);
    }
}
