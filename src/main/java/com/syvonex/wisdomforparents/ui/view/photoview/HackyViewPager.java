/*
 * Defers to ViewPager's interception and turns that one failure into "do not intercept", so the
 * event still reaches the page.
 */
package com.syvonex.wisdomforparents.ui.view.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for zoomable pages: a pinch can hand the pager a pointer index it no longer has,
 * which ViewPager answers with IllegalArgumentException; that event is dropped instead.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event to the child, so the page's own pinch keeps
            // working.
            return false;
        }
    }
}
