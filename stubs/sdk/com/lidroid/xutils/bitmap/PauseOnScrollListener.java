// Small replacement of the xUtils library for this app, written from its callers.
package com.lidroid.xutils.bitmap;

import android.widget.AbsListView;

import com.lidroid.xutils.BitmapUtils;

/** Holds back new image loads while a list is scrolled and/or flung. */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {
    private final BitmapUtils bitmapUtils;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
        this.bitmapUtils = bitmapUtils;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state that does not pause resumes loads; xUtils resumes only on idle.
        boolean pause = scrollState == SCROLL_STATE_TOUCH_SCROLL ? pauseOnScroll
                : scrollState == SCROLL_STATE_FLING && pauseOnFling;
        if (bitmapUtils == null) return;
        if (pause) bitmapUtils.pauseTasks();
        else bitmapUtils.resumeTasks();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
