/*
 * A hold-to-record control that turns touch gestures into recording callbacks. Pressing inside the
 * start button calls playVideo, shows the remove button and starts an 11-step countdown driven by
 * delayed Handler messages. Releasing over the remove button calls removeVideo, and releasing
 * anywhere else calls stopVideo. If the countdown reaches zero first, stopVideo is called from the
 * handler. The button rectangles are measured once, after the first layout pass, in screen
 * coordinates. The state field keeps a press from restarting a running recording and keeps a
 * release from stopping one twice.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;

public class CameraView extends RelativeLayout {

    private TextView mTv_title,mTv_cancle;
    private ImageView mStart,mIv_dian_line,mRemove;
    private ProgressBar mPb_time;
    /**
     * Counts ticks since the last accepted press. It is reset only on press, so after release it
     * still holds the elapsed whole seconds.
     */
    private int recordSeconds = 0;
    private RectF mRectStart, mRectRemove;
    // 存放取消按钮中心点坐标
    private float mRemoveCenterX, mRemoveCentery;
    // 存放暂停按钮中心点坐标
    private float mPlayCenterX, mPlayCenterY;
    /**
     * Distance between the centres of the start and remove buttons, set after the first layout.
     */
    private double mDistance;

    /**
     * Seconds left in the countdown. It starts at 11, matching the progress bar maximum.
     */
    private int recLen = 11;
    /**
     * 0 while idle, STATE_PLAY_CAMERA while recording.
     */
    private int state = 0;
    /**
     * Message code for a countdown tick. Its value 0 matches the handler's case 0, and
     * removeMessages uses it to cancel the pending tick.
     */
    private int FINALCOUNTDOWN = 0;
    private static final int STATE_PLAY_CAMERA = 1;

    /**
     * May be null; every call on it is guarded.
     */
    OnCameraChangeListener mListener;

    public interface OnCameraChangeListener{
        void playVideo();
        void removeVideo();
        void stopVideo();
    }

    public int getRecordSeconds() {
        return recordSeconds;
    }

    public CameraView(Context context) {
        super(context);
        initView(context);
        initData();
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initData();
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initData();
    }

    /**
     * Each tick posts the next one a second later. For example, after the third tick recLen is 8,
     * recordSeconds is 3 and progress is 3 of 11. At recLen 0 no tick is posted, the state goes
     * back to idle and stopVideo is called.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    recLen --;
                    recordSeconds++;
                    mTv_title.setText(recLen + "'");
                    mPb_time.setProgress(11-recLen);
                    if (recLen > 0) {
                        Message message = mHandler.obtainMessage(FINALCOUNTDOWN);
                        mHandler.sendMessageDelayed(message,1000);
                    } else {
                        // Recording has ended, so the release that follows stops nothing again.
                        state = 0;
                        mTv_title.setText("按住录像");
                        if (mListener != null) {
                            mListener.stopVideo();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.camera_view,this,true);
        mTv_title = (TextView) findViewById(R.id.tv_title);
        mTv_cancle = (TextView) findViewById(R.id.tv_cancle);
        mStart = (ImageView) findViewById(R.id.start);
        mIv_dian_line = (ImageView) findViewById(R.id.iv_dian_line);
        mRemove = (ImageView) findViewById(R.id.remove);
        mPb_time = (ProgressBar) findViewById(R.id.pb_time);
    }


    /**
     * The listener removes itself on its first call, so the rectangles are measured once, after
     * the views have a size and position. Until then mRectStart and mRectRemove are null, so touch
     * handling needs that first layout to have happened. The rectangles keep the position from
     * that first layout.
     */
    private void initData(){
        ViewTreeObserver vto = mStart.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mStart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mRectStart = calcViewScreenLocation(mStart);
                mRectRemove = calcViewScreenLocation(mRemove);

                mRemoveCenterX = mRectRemove.centerX();
                mRemoveCentery = mRectRemove.centerY();

                mPlayCenterX = mRectStart.centerX();
                mPlayCenterY = mRectStart.centerY();
                mDistance = getDistance(mRemoveCenterX, mRemoveCentery, mPlayCenterX, mPlayCenterY);
            }
        });
        // With a maximum of 11, progress 11 - recLen runs from 0 at press to 11 at the end.
        mPb_time.setMax(11);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:{
                float x = ev.getRawX();
                float y = ev.getRawY();
                // Raw coordinates are used because the rectangles are in screen coordinates, not
                // view-local ones.
                boolean isInViewRect = mRectStart.contains(x, y);
                // Only an idle view starts recording, so a second press during a recording does
                // not restart the countdown.
                if (isInViewRect && state == 0) {
                    if (mListener!=null) {
                        mListener.playVideo();
                    }
                    state=STATE_PLAY_CAMERA;
                    initCameraAnim(mStart);
                    // The counters are reset before the first tick is posted, so the handler
                    // always counts down from 11.
                    recordSeconds = 0;
                    recLen = 11;
                    mTv_cancle.setVisibility(VISIBLE);
                    mIv_dian_line.setVisibility(VISIBLE);
                    mRemove.setVisibility(VISIBLE);
                    mStart.setBackgroundResource(R.drawable.lux4);
                    Message message = mHandler.obtainMessage(FINALCOUNTDOWN);
                    mHandler.sendMessageDelayed(message,1000);
                }
                // Returning true for the down event keeps this view receiving the move and up
                // events of the same gesture.
                return true;
            }
            case MotionEvent.ACTION_MOVE:{
                float xMove = ev.getRawX();
                float yMove = ev.getRawY();
                double distance = getDistance(xMove, yMove, mRemoveCenterX, mRemoveCentery);

                if (distance<mDistance) {

                }

                return true;
            }
            case MotionEvent.ACTION_UP:{
                float xUp = ev.getRawX();
                float yUp = ev.getRawY();
                boolean isInRemoveRect = mRectRemove.contains(xUp,yUp);
                // A release over the remove button discards the recording, but only while one is
                // running.
                if (isInRemoveRect && state == STATE_PLAY_CAMERA) {
                    if (mListener!=null) {
                        mListener.removeVideo();
                    }
                    // Cancelling the pending tick stops the countdown, so it does not reach zero
                    // and call stopVideo later.
                    mHandler.removeMessages(FINALCOUNTDOWN);
                    initCameraAnim(mRemove);
                    mTv_title.setText("按住录像");
                    state=0;
                }else if (state==STATE_PLAY_CAMERA){
                    if (mListener!=null) {
                        mListener.stopVideo();
                    }
                    mHandler.removeMessages(FINALCOUNTDOWN);
                    state=0;
                    mTv_title.setText("按住录像");
                }
                // The display reset runs on every release, whatever the state.
                mPb_time.setProgress(0);
                mTv_cancle.setVisibility(INVISIBLE);
                mIv_dian_line.setVisibility(INVISIBLE);
                mRemove.setVisibility(INVISIBLE);
                mStart.setBackgroundResource(R.drawable.lux3);
                break;
            }
        }
        return super.onTouchEvent(ev);
    }


    /**
     * 计算两点之间的距离
     */
    public double getDistance(float x, float y, float xC, float yC) {
        // Euclidean distance. For example, (0,0) to (3,4) gives sqrt(9 + 16) = 5.
        double _x = Math.abs(x - xC);
        double _y = Math.abs(y - yC);
        return Math.sqrt(_x * _x + _y * _y);
    }

    /**
     * 计算指定的 View 在屏幕中的坐标。
     */
    private RectF calcViewScreenLocation(View view) {
        int[] location = new int[2];
        // 获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
        view.getLocationOnScreen(location);
        // The rectangle is built from the top-left corner plus the size. For example, a location
        // of (100, 200) and a size of 50x60 give (100, 200, 150, 260).
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Scales the view from 1.0 to 1.25 about its centre over 280 ms, then reverses once. The whole
     * animation takes 560 ms and ends at the original size.
     */
    private void initCameraAnim(View view){
        // anim
        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.25f, 1.0f, 1.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(280);
        sa.setRepeatCount(1);
        // 动画结束回到原来状态
        sa.setRepeatMode(Animation.REVERSE);
        view.startAnimation(sa);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener){
        this.mListener = onCameraChangeListener;
    }
}
