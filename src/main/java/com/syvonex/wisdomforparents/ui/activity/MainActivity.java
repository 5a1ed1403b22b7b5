/*
 * Runs the parent app's main screen: four tabs whose fragments come from FmFactory and are hidden
 * or shown in one container, a dialog that picks the current child, an unread badge, and touch
 * routing for the picture carousel in two of the tabs. onCreate registers the IM message listener
 * and then loads the children. Only once that load ends, whether it succeeded or failed, is the
 * tab listener attached and the first tab shown. The child list lives in the static mStuList,
 * which loadChildren and the dialog share, while the current child is held in Constants. New IM
 * messages are passed to the tab-0 fragment once it has been added.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.syvonex.wisdomforparents.IM.utils.BadgeView;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.StuClass;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.base.BaseFragment;
import com.syvonex.wisdomforparents.ui.fragment.FmFactory;
import com.syvonex.wisdomforparents.ui.fragment.Mefm;
import com.syvonex.wisdomforparents.ui.fragment.Msgfm;
import com.syvonex.wisdomforparents.ui.fragment.Teachfm;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页：消息、班级圈、教学、我的四个tab，以及切换孩子的对话框
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /** IM已登录 */
    public static boolean bLogin;
    /** The parent's children as the server last listed them. */
    private static List<StuClass.DataEntity.StuListEntity> mStuList = new ArrayList<>();

    public RadioGroup mRadioGroup;
    private BadgeView mBadgeView;
    private FmFactory mFmFactory = new FmFactory();
    /**
     * The fragment shown last. showTab hides it on the next switch, and dispatchTouchEvent checks
     * its type to decide whether carousel gestures apply.
     */
    private BaseFragment mCurrent;
    /**
     * A single listener, replaced by each setOnDialogDismissListener call. It runs whenever the
     * child dialog closes, however it closed.
     */
    private OnDialogDismiss mOnDialogDismiss;
    /**
     * It is fed only the touches that land on the visible carousel; see dispatchTouchEvent.
     */
    private GestureDetector mGestureDetector;

    public interface OnDialogDismiss {
        void onDismiss();
    }

    /**
     * Registered in onCreate and removed in onDestroy, so the SDK does not call it after the
     * activity is gone.
     */
    private TIMMessageListener mMessageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            // Position 0 is the message tab, and the cast holds only while the factory returns a
            // Msgfm there. Messages that arrive before that fragment is added are not passed on.
            Msgfm msgfm = (Msgfm) mFmFactory.createFragment(0);
            if (msgfm.isAdded()) {
                for (TIMMessage message : list) {
                    msgfm.processNewMsg(message);
                }
            }
            return false;
        }
    };

    /**
     * Loads the signed-in parent's children and makes one current: the current one while it is
     * still listed, else the first. done runs once they are known.
     */
    public static void loadChildren(final Runnable done) {
        Map<String, String> mMap = new HashMap<>();
        // Assumes a stored login with data is present, since getLogin() and getData() are
        // dereferenced without checks.
        mMap.put("parentId", Constants.getLogin().getData().getParentId());
        VolleyManager.getInstance().getString(Constants.SERVER + Constants.QUERYALLSTUCLASSBYPARENT, mMap,
                "queryAllStuClassByParent_app", new NetResult<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        // A failed request leaves mStuList and the current child unchanged but
                        // still runs done, so the caller's setup always happens.
                        done.run();
                    }

                    @Override
                    public void onSucceed(String response) {
                        StuClass stuClass = new Gson().fromJson(response, StuClass.class);
                        // Only code "200" replaces the list. Any other code falls through to done
                        // with the old state, the same as a failure.
                        if ("200".equals(stuClass.getCode())) {
                            mStuList = stuClass.getData().getStuList();
                            StuClass.DataEntity.StuListEntity current = null;
                            // Keeps the previously current child if its stuId is still listed. The
                            // loop does not break, so if ids repeat, the last match wins.
                            for (StuClass.DataEntity.StuListEntity entity : mStuList) {
                                if (Constants.getmStuListEntity() != null
                                        && entity.getStuId().equals(Constants.getmStuListEntity().getStuId())) {
                                    current = entity;
                                }
                            }
                            // Example: the current child B is no longer in [A, C], so nothing
                            // matches and A becomes current. With an empty list, current stays
                            // null and Constants is set to null.
                            if (current == null && !mStuList.isEmpty()) {
                                current = mStuList.get(0);
                            }
                            Constants.setmStuListEntity(current);
                        }
                        done.run();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_tab);
        mBadgeView = (BadgeView) findViewById(R.id.badge_unread);
        mBadgeView.setBackground(9, Color.parseColor("#ff7a33"));
        findViewById(R.id.textView_child).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChildDialog();
            }
        });
        mGestureDetector = new GestureDetector(this, new FlipperGesture());
        TIMManager.getInstance().addMessageListener(mMessageListener);
        // Tab handling waits for the children, so no tab is shown and no switch is handled until
        // the current child is settled.
        loadChildren(new Runnable() {
            @Override
            public void run() {
                mRadioGroup.setOnCheckedChangeListener(MainActivity.this);
                showTab(0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        TIMManager.getInstance().removeMessageListener(mMessageListener);
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids map to positions 0–3 in the order msg, dynamic, teach, me. An unknown id changes
        // nothing.
        if (checkedId == R.id.radioButton_msg) {
            showTab(0);
        } else if (checkedId == R.id.radioButton_dynamic) {
            showTab(1);
        } else if (checkedId == R.id.radioButton_teach) {
            showTab(2);
        } else if (checkedId == R.id.radioButton_me) {
            showTab(3);
        }
    }

    /** Shows the tab's fragment (made once by FmFactory) and tells it it is visible. */
    private void showTab(int position) {
        BaseFragment fragment = mFmFactory.createFragment(position);
        // Hides and shows in one transaction instead of replacing, so every tab keeps its views
        // and state across switches.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrent != null) {
            transaction.hide(mCurrent);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.frameLayout_content, fragment);
        }
        // commitNow applies the change at once, so mCurrent and the visibility hint below match
        // the screen before this method returns.
        transaction.commitNow();
        mCurrent = fragment;
        fragment.setUserVisibleHint(true);
    }

    public void setUnreadCount(int count) {
        // Example: 150 shows "99+" and 7 shows "7". Zero shows as "0" rather than hiding the
        // badge.
        mBadgeView.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    public void setOnDialogDismissListener(OnDialogDismiss onDialogDismiss) {
        mOnDialogDismiss = onDialogDismiss;
    }

    /** 切换孩子：the parent's children, then 添加孩子 */
    private void showChildDialog() {
        // One slot more than there are children, for the trailing add entry. With no children the
        // dialog holds only that entry.
        String[] items = new String[mStuList.size() + 1];
        for (int i = 0; i < mStuList.size(); i++) {
            items[i] = mStuList.get(i).getStuName() + "（" + mStuList.get(i).getClsName() + "）";
        }
        items[mStuList.size()] = "添加孩子";
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("切换孩子")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which equals the list size only for the last entry. Picking a child only
                        // updates Constants. Other screens react through the dismiss listener,
                        // which also fires after the add entry or a cancel.
                        if (which < mStuList.size()) {
                            Constants.setmStuListEntity(mStuList.get(which));
                        } else {
                            startActivity(new Intent(MainActivity.this, AddChildActivity.class));
                        }
                    }
                }).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnDialogDismiss != null) {
                    mOnDialogDismiss.onDismiss();
                }
            }
        });
        dialog.show();
    }

    /** The carousel of Mefm and Teachfm: a fling turns it, a tap opens the picture's page. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the two tabs with a carousel intercept touches; every other tab goes straight to
        // normal dispatch.
        if (mCurrent instanceof Mefm || mCurrent instanceof Teachfm) {
            View flipper = mCurrent.getView() == null ? null : mCurrent.getView().findViewById(R.id.viewFlipper);
            Rect rect = new Rect();
            // The touch is consumed only if all of these hold: the carousel exists, has pages, is
            // on screen and contains the raw screen point, and the detector reports a tap or
            // fling. Everything else reaches the views as usual.
            if (flipper != null && ((ViewGroup) flipper).getChildCount() > 0 && flipper.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getRawX(), (int) ev.getRawY())
                    && mGestureDetector.onTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs only while mCurrent is a Mefm or a Teachfm, because dispatchTouchEvent checks that
     * first. This is why the else branches can cast to Teachfm.
     */
    private class FlipperGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mCurrent instanceof Mefm) {
                ((Mefm) mCurrent).loadUrl();
            } else {
                ((Teachfm) mCurrent).loadUrl();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A leftward fling (negative x velocity) shows the next picture and a rightward one
            // the previous; vertical speed is ignored.
            boolean next = velocityX < 0;
            if (mCurrent instanceof Mefm) {
                if (next) ((Mefm) mCurrent).showNext(); else ((Mefm) mCurrent).showPrevious();
            } else {
                if (next) ((Teachfm) mCurrent).showNext(); else ((Teachfm) mCurrent).showPrevious();
            }
            return true;
        }
    }
}
