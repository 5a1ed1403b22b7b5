/*
 * Builds one scrolling ListView and three state views, stacks all four in a FrameLayout, and hands
 * the list and the frame to PullToRefreshBase.initLayout so the base class can put its header and
 * footer lines around them. setProcessState is the one switch between them. It first calls
 * finishRefreshing and then calls showOnly, which leaves exactly one of the four children visible.
 * The list's own InnerScrollListener turns a user scroll that settles on the last row into
 * onReachEnd and passes every callback on to the caller's listener. isReadyForPullDown and
 * isReadyForPullUp tell the base class when a drag should become a pull instead of a scroll.
 */
package com.syvonex.wisdomforparents.ui.view.pullToListview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull-to-refresh ListView that also shows the state of its loading: a loading view, the list, an
 * empty-data view or a time-out view with a reload button, one at a time in the list's place.
 * Setting a state always ends a running pull-down or pull-up. Scrolling to the last row loads the
 * next page like a pull-up. The list gets no header or footer rows of its own, so click positions
 * are those of the caller's adapter and header views.
 */
public class PullToProcessStateListView extends PullToRefreshBase<ListView> {

    /**
     * Each value maps to one branch of setProcessState, where Succeed shares its branch with the
     * default case.
     */
    public enum ProcessState {
        /** Loading view in the list's place. */
        PreLoad,
        /** The list. */
        Succeed,
        /** The time-out view; if the list already has rows they stay and the footer says so. */
        TimeOut,
        /** The empty-data view. */
        Emptydata
    }

    /**
     * The list is the view handed to the base class, and it is also the one whose scroll position
     * the two isReadyFor checks read.
     */
    private final ListView mListView;
    /**
     * The three state views share the FrameLayout's cell with the list. After any showOnly call,
     * only one of the four is VISIBLE.
     */
    private final LinearLayout mPreLoadView;
    private final TimeoutProcessView mTimeoutView;
    private final EmptydataProcessView mEmptydataView;

    /**
     * Kept here so that hasRows counts the caller's adapter rows only. It is null until setAdapter
     * is called, and then hasRows is false.
     */
    private ListAdapter mAdapter;
    /**
     * When this is null, InnerScrollListener stops the callbacks after its own handling.
     */
    private AbsListView.OnScrollListener mOnScrollListener;
    /** Set while the user scrolls the list, so that reaching the end by layout alone loads nothing. */
    private boolean mUserScrolled;

    public PullToProcessStateListView(Context context) {
        this(context, null);
    }

    public PullToProcessStateListView(Context context, AttributeSet attrs) {
        // The super constructor makes the header and footer lines but gives them no layout params
        // before initLayout, so setLineHeight does nothing until then.
        super(context, attrs);
        mListView = new ListView(context);
        // There is no divider by default; setListViewDivider adds one.
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        // The inner listener is the list's only scroll listener. Caller listeners are reached
        // through it, which keeps loading-more working.
        mListView.setOnScrollListener(new InnerScrollListener());

        mPreLoadView = createStateLayout(context);
        ProgressBar progressBar = new ProgressBar(context);
        mPreLoadView.addView(progressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mPreLoadView.addView(createNoteView(context, "正在加载..."));

        mTimeoutView = new TimeoutProcessView(context);
        // This is the default reload action. The button holds a single click listener, so
        // setOnReloadListener on getTimeoutProcessView replaces it.
        mTimeoutView.setOnReloadListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a caller's reload listener, reloading is a pull-down refresh.
                startPullDownRefresh();
            }
        });
        mEmptydataView = new EmptydataProcessView(context);

        FrameLayout content = new FrameLayout(context);
        FrameLayout.LayoutParams fill = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        content.addView(mListView, fill);
        // Each state view gets its own copy of fill instead of sharing one params object with the
        // list.
        content.addView(mPreLoadView, new FrameLayout.LayoutParams(fill));
        content.addView(mTimeoutView, new FrameLayout.LayoutParams(fill));
        content.addView(mEmptydataView, new FrameLayout.LayoutParams(fill));
        // This must run after the frame holds all four views, because it adds the header, the
        // frame and the footer to this layout in that order.
        initLayout(mListView, content);
        // The view starts with the list showing, as under Succeed, but without calling
        // finishRefreshing.
        showOnly(mListView);
    }

    /** Shows the view for state and ends any running pull. */
    public void setProcessState(ProcessState state) {
        // The pull ends first, so a Succeed after a pull-down collapses the header that says
        // refreshing. This also cancels a pending footer hide, which the TimeOut branch then posts
        // again through showFooterMessage.
        finishRefreshing();
        switch (state) {
            case PreLoad:
                showOnly(mPreLoadView);
                break;
            case TimeOut:
                // Example: a later page fails while 20 rows are loaded, so the rows stay and the
                // failure note shows in the footer for 1.5 s. With 0 rows, or no adapter, the full
                // time-out view replaces the list.
                if (hasRows()) {
                    showOnly(mListView);
                    showFooterMessage("加载失败，请检查网络");
                } else {
                    showOnly(mTimeoutView);
                }
                break;
            case Emptydata:
                showOnly(mEmptydataView);
                break;
            case Succeed:
            default:
                showOnly(mListView);
                break;
        }
    }

    public TimeoutProcessView getTimeoutProcessView() {
        return mTimeoutView;
    }

    public EmptydataProcessView getEmptydataProcessView() {
        return mEmptydataView;
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // The adapter is set on the list as it is, with nothing wrapped around it, so row
        // positions are the caller's.
        mListView.setAdapter(adapter);
    }

    /** Gives the list a thin light grey line between rows. */
    public void setListViewDivider() {
        mListView.setDivider(new ColorDrawable(0xFFE5E5E5));
        // The divider height is in pixels, so the line is 1 px whatever the density.
        mListView.setDividerHeight(1);
    }

    /** Receives the list's scroll callbacks; the list keeps its own listener for loading more. */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected boolean isReadyForPullDown() {
        // When a state view is showing or the list has no items, a pull-down is always allowed, so
        // the user can pull to reload from the loading, empty or time-out view.
        if (mListView.getVisibility() != VISIBLE || mListView.getCount() == 0) {
            return true;
        }
        if (mListView.getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = mListView.getChildAt(0);
        // The list is ready when the first row sits flush with or below the top padding. A list
        // that has not laid out any child counts as ready too.
        return first == null || first.getTop() >= mListView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        // hasRows counts adapter rows rather than getCount, so a list showing only header views
        // never pulls up.
        if (mListView.getVisibility() != VISIBLE || !hasRows()) {
            return false;
        }
        int count = mListView.getCount();
        // Example: with a count of 20 and a last visible position of 18, the end is not reached
        // yet.
        if (mListView.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = mListView.getChildAt(mListView.getChildCount() - 1);
        // The last row's bottom must be inside the bottom padding, meaning the row is fully shown.
        return last == null || last.getBottom() <= mListView.getHeight() - mListView.getPaddingBottom();
    }

    private boolean hasRows() {
        return mAdapter != null && mAdapter.getCount() > 0;
    }

    /**
     * Passing a view other than these four hides all four.
     */
    private void showOnly(View view) {
        mListView.setVisibility(view == mListView ? VISIBLE : GONE);
        mPreLoadView.setVisibility(view == mPreLoadView ? VISIBLE : GONE);
        mTimeoutView.setVisibility(view == mTimeoutView ? VISIBLE : GONE);
        mEmptydataView.setVisibility(view == mEmptydataView ? VISIBLE : GONE);
    }

    private static LinearLayout createStateLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(VERTICAL);
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    /**
     * Used by the loading, time-out and empty views. It gives 15sp grey centred text with 12dp of
     * padding on each side.
     */
    private static TextView createNoteView(Context context, String text) {
        TextView note = new TextView(context);
        note.setText(text);
        note.setGravity(Gravity.CENTER);
        note.setTextColor(Color.GRAY);
        note.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The dp value is converted with the display density, so at density 2.0 the 12dp become 24
        // px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        note.setPadding(padding, padding, padding, padding);
        return note;
    }

    /** Passes scroll callbacks on and loads more when a user scroll stops at the last row. */
    private class InnerScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A load needs a scroll state other than idle before the idle arrives. The flag is
            // cleared at every idle, so the next load waits for another user scroll.
            if (scrollState == SCROLL_STATE_IDLE) {
                if (mUserScrolled && isReadyForPullUp()) {
                    // onReachEnd returns at once while any refresh runs or when no refresh
                    // listener is set, so repeated idles at the end do not stack loads.
                    onReachEnd();
                }
                mUserScrolled = false;
            } else {
                mUserScrolled = true;
            }
            // The caller sees each state change after the inner handling, so at an idle a load may
            // already have started.
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    /** Shown after a failed load: a note and a reload button. */
    public static class TimeoutProcessView extends LinearLayout {

        private final Button mReloadButton;

        /**
         * The constructor is package-private, so callers reach this view only through
         * getTimeoutProcessView.
         */
        TimeoutProcessView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            addView(createNoteView(context, "网络连接超时，加载失败"));
            mReloadButton = new Button(context);
            mReloadButton.setText("重新加载");
            addView(mReloadButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        /** Replaces what the reload button does (by default, a pull-down refresh). */
        public void setOnReloadListener(OnClickListener listener) {
            mReloadButton.setOnClickListener(listener);
        }
    }

    /** Shown when there is no data: a note and a button that is hidden until asked for. */
    public static class EmptydataProcessView extends LinearLayout {

        private final TextView mNoteView;
        private final Button mButton;

        /**
         * Callers reach this view only through getEmptydataProcessView.
         */
        EmptydataProcessView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            mNoteView = createNoteView(context, "暂无数据");
            addView(mNoteView);
            mButton = new Button(context);
            mButton.setText("添加");
            // The button stays GONE until setButtonVisibility(true), and it does nothing on click
            // until setclickListener gives it a listener.
            mButton.setVisibility(GONE);
            addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        public void setLoadEmptyNoteText(String text) {
            mNoteView.setText(text);
        }

        public void setNoteTextVisibility(boolean visible) {
            mNoteView.setVisibility(visible ? VISIBLE : GONE);
        }

        public void setButtonVisibility(boolean visible) {
            mButton.setVisibility(visible ? VISIBLE : GONE);
        }

        /** What the button does. */
        public void setclickListener(OnClickListener listener) {
            mButton.setOnClickListener(listener);
        }
    }
}
