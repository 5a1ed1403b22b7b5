/*
 * Two fields drive the class: mDragType holds the gesture in progress and mRefreshingType the
 * refresh in progress. onInterceptTouchEvent watches each gesture and takes it over once
 * pullToStart finds movement past the touch slop in a direction the subclass reports ready.
 * onTouchEvent then sizes the header or footer with the finger and, on release, calls
 * startPullDownRefresh or onReachEnd, which tell the OnRefreshListener. A refresh stays running
 * until finishRefreshing is called, or, for a pull-up, until setHasMoreData(false) is called. A
 * line's height is its only visual state, and it is set through setLineHeight once initLayout has
 * given the line its params.
 */
package com.syvonex.wisdomforparents.ui.view.pullToListview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout of a header line, a scrolling view and a footer line. Dragging down while the
 * view is at its top and letting go past the header's height starts a pull-down refresh;
 * dragging up at its end, or (in subclasses) scrolling to the end, starts a pull-up load. The
 * listener is told which; the header or footer says "loading" until the subclass finishes the
 * refresh. Only one refresh runs at a time, except that a pull-down may replace a pull-up whose
 * answer never came.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Each value is passed back to the listener along with the matching method, so one handler can
     * tell the two kinds apart.
     */
    public enum PullType {
        PullDown,
        PullUp
    }

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView, PullType pullType);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView, PullType pullType);
    }

    /** Finger travel counts for half its distance. */
    private static final float DRAG_RATE = 0.5f;
    /**
     * This is how long showFooterMessage keeps its text before mHideFooterRunnable collapses the
     * footer.
     */
    private static final long FOOTER_MESSAGE_MILLIS = 1500;

    private T mRefreshableView;
    private final TextView mHeaderView;
    private final TextView mFooterView;
    /**
     * The slop is scaled for the screen, and movement up to it is not treated as a pull.
     */
    private final int mTouchSlop;
    /**
     * This 48dp value, in pixels, is both the release threshold and the line height while
     * refreshing or showing a message. At density 3.0 it is 144 px, so with DRAG_RATE the finger
     * must travel 288 px past the point where the pull begins.
     */
    private final int mRefreshHeight;

    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mPullRefreshEnabled = true;
    /**
     * setHasMoreData(false) clears this, and startPullDownRefresh sets it again.
     */
    private boolean mHasMoreData = true;
    /** The running refresh, or null. */
    private PullType mRefreshingType;
    /** The pull being dragged, or null. */
    private PullType mDragType;
    /**
     * This starts as the Y where the finger went down and is moved to the point where a pull
     * begins, so the line's height starts at 0.
     */
    private float mDownY;

    private final Runnable mHideFooterRunnable = new Runnable() {
        @Override
        public void run() {
            // The footer is not hidden while a pull-up load owns it, so a message timer that fires
            // late cannot hide the loading text.
            if (mRefreshingType != PullType.PullUp) {
                setLineHeight(mFooterView, 0);
            }
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Movement up to the slop counts as jitter, not as a pull.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        mHeaderView = createLineView(context);
        mFooterView = createLineView(context);
    }

    /**
     * Puts the header, content and footer in place. Subclasses call this once from their
     * constructor; content is refreshableView itself or a view that holds it.
     */
    protected void initLayout(T refreshableView, View content) {
        mRefreshableView = refreshableView;
        // The header and footer start at 0 height. The content has 0 height with weight 1, so it
        // fills whatever space they leave and shrinks as they grow.
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** True when a downward drag should pull the header rather than scroll the content. */
    protected abstract boolean isReadyForPullDown();

    /** True when an upward drag should pull the footer rather than scroll the content. */
    protected abstract boolean isReadyForPullUp();

    /** The view that scrolls, such as the ListView. */
    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** False turns pull-down refreshing off; loading more at the end still works. */
    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    /**
     * False stops pull-up loads and ends one that is running, saying there is no more data. A
     * pull-down refresh turns it back on.
     */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        if (!hasMoreData) {
            // A running pull-up ends here without finishRefreshing. Its loading text is replaced
            // by the message, which hides after FOOTER_MESSAGE_MILLIS.
            if (mRefreshingType == PullType.PullUp) {
                mRefreshingType = null;
            }
            showFooterMessage("没有更多数据了");
        }
    }

    /** Starts a pull-down refresh as if the user had pulled, unless pull-down is off or running. */
    protected void startPullDownRefresh() {
        if (!mPullRefreshEnabled || mRefreshingType == PullType.PullDown) {
            return;
        }
        // A pull-down may start while a pull-up runs. That pull-up's footer collapses, and its
        // load is no longer tracked.
        if (mRefreshingType == PullType.PullUp) {
            setLineHeight(mFooterView, 0);
        }
        mRefreshingType = PullType.PullDown;
        // A fresh refresh reloads from the start, so more data is assumed again.
        mHasMoreData = true;
        mHeaderView.setText("正在刷新...");
        // The header stays at mRefreshHeight, showing the refreshing text, until finishRefreshing.
        setLineHeight(mHeaderView, mRefreshHeight);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onPullDownToRefresh(this, PullType.PullDown);
        }
    }

    /**
     * Called when the content reaches its end: starts a pull-up load, or says there is no more
     * data. Does nothing while a refresh runs.
     */
    protected void onReachEnd() {
        // Unlike a pull-down, a load here needs a listener, because without one nothing can load
        // the next page.
        if (mRefreshingType != null || mOnRefreshListener == null) {
            return;
        }
        if (!mHasMoreData) {
            showFooterMessage("没有更多数据了");
            return;
        }
        // A pending message hide is dropped because the footer now shows loading text instead.
        removeCallbacks(mHideFooterRunnable);
        mRefreshingType = PullType.PullUp;
        mFooterView.setText("正在加载...");
        setLineHeight(mFooterView, mRefreshHeight);
        mOnRefreshListener.onPullUpToRefresh(this, PullType.PullUp);
    }

    /** Ends the running refresh, if any, and hides the header and footer. */
    protected void finishRefreshing() {
        mRefreshingType = null;
        // A drag still in progress is dropped too, so later moves in that gesture go through
        // pullToStart again.
        mDragType = null;
        removeCallbacks(mHideFooterRunnable);
        setLineHeight(mHeaderView, 0);
        setLineHeight(mFooterView, 0);
    }

    /** Shows text in the footer for a moment. */
    protected void showFooterMessage(String text) {
        // Cancelling first restarts the timer, so each of two back-to-back messages gets the full
        // 1.5 s.
        removeCallbacks(mHideFooterRunnable);
        mFooterView.setText(text);
        setLineHeight(mFooterView, mRefreshHeight);
        postDelayed(mHideFooterRunnable, FOOTER_MESSAGE_MILLIS);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true from here takes the rest of the gesture away from the child, which then
        // receives ACTION_CANCEL.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDragType = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragType == null) {
                    // A pull is looked for only until one is chosen. After that, each move just
                    // keeps intercepting.
                    mDragType = pullToStart(event.getY() - mDownY);
                    if (mDragType != null) {
                        // The pull is measured from here, not from where the finger went down.
                        mDownY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragType = null;
                break;
            default:
                break;
        }
        return mDragType != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over a state view; keep the
                // gesture so it can still become a pull.
                mDownY = event.getY();
                mDragType = null;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getY() - mDownY;
                if (mDragType == null) {
                    // This is the same check as in the intercept, for gestures that reach here
                    // with no child taking them.
                    mDragType = pullToStart(dy);
                    if (mDragType != null) {
                        mDownY = event.getY();
                        // dy is set to zero so the line begins at 0 height at the moment the pull
                        // starts.
                        dy = 0;
                    }
                }
                if (mDragType == PullType.PullDown) {
                    // The header takes half the finger travel, floored at 0. For example, 200 px
                    // down gives a 100 px header, and moving back above the start point leaves the
                    // header at 0.
                    int height = (int) Math.max(0, dy * DRAG_RATE);
                    mHeaderView.setText(height >= mRefreshHeight ? "松开立即刷新" : "下拉刷新");
                    setLineHeight(mHeaderView, height);
                } else if (mDragType == PullType.PullUp) {
                    // This stops a message timer from collapsing the footer in the middle of a
                    // drag.
                    removeCallbacks(mHideFooterRunnable);
                    // The sign is flipped because pulling up makes dy negative.
                    int height = (int) Math.max(0, -dy * DRAG_RATE);
                    mFooterView.setText(height >= mRefreshHeight ? "松开加载更多" : "上拉加载更多");
                    setLineHeight(mFooterView, height);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (mDragType == PullType.PullDown) {
                    // The height from the last move is read back from the layout params and
                    // compared with mRefreshHeight.
                    if (mHeaderView.getLayoutParams().height >= mRefreshHeight) {
                        startPullDownRefresh();
                    } else {
                        setLineHeight(mHeaderView, 0);
                    }
                } else if (mDragType == PullType.PullUp) {
                    boolean far = mFooterView.getLayoutParams().height >= mRefreshHeight;
                    // The footer collapses first. onReachEnd then raises it again either with the
                    // loading text or with the no-more-data message.
                    setLineHeight(mFooterView, 0);
                    if (far) {
                        onReachEnd();
                    }
                }
                mDragType = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // On cancel, a line that belongs to a running refresh of the same kind keeps its
                // height. Otherwise the dragged line is dropped without starting anything.
                if (mDragType == PullType.PullDown && mRefreshingType != PullType.PullDown) {
                    setLineHeight(mHeaderView, 0);
                } else if (mDragType == PullType.PullUp && mRefreshingType != PullType.PullUp) {
                    setLineHeight(mFooterView, 0);
                }
                mDragType = null;
                return true;
            default:
                // Every event is consumed, so the rest of the gesture keeps arriving here.
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending hide is removed so that it does not run after the view has left the window.
        removeCallbacks(mHideFooterRunnable);
        super.onDetachedFromWindow();
    }

    /** The pull a vertical finger movement of dy starts, or null if it is not a pull. */
    private PullType pullToStart(float dy) {
        // Example: with a slop of 24 and dy of 20 the result is null, while dy of 30 can start a
        // pull.
        if (Math.abs(dy) <= mTouchSlop) {
            return null;
        }
        // A pull-down may begin while a pull-up runs, and on release it replaces that pull-up. A
        // pull-up begins only when nothing runs.
        if (dy > 0 && mPullRefreshEnabled && mRefreshingType != PullType.PullDown
                && isReadyForPullDown()) {
            return PullType.PullDown;
        }
        if (dy < 0 && mRefreshingType == null && mHasMoreData && mOnRefreshListener != null
                && isReadyForPullUp()) {
            return PullType.PullUp;
        }
        return null;
    }

    /**
     * The line is GONE with 0 height until setLineHeight gives it a height.
     */
    private TextView createLineView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setSingleLine();
        view.setVisibility(GONE);
        return view;
    }

    private void setLineHeight(TextView view, int height) {
        // The cast relies on the LinearLayout params set by initLayout. Before that call the
        // params are null and nothing changes.
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = height;
        view.setLayoutParams(params);
        // Visibility follows height, so a 0-height line is always GONE.
        view.setVisibility(height > 0 ? VISIBLE : GONE);
    }
}
