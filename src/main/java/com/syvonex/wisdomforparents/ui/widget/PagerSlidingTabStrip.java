/*
 * Holds a LinearLayout of TextView tabs inside a horizontal scroll view. setViewPager hooks an
 * inner PageListener to the pager and builds the tabs from its adapter. From then on the listener
 * keeps mCurrentPosition and mCurrentPositionOffset in step with the pager's scroll for the
 * indicator and sideways scrolling, and mSelectedPosition in step with selection for text colour.
 * It also forwards every callback to an optional delegate. onDraw paints the underline, indicator
 * and dividers from the tabs' laid-out bounds. Style setters either restyle the tabs through
 * updateTabStyles or only invalidate.
 */
package com.syvonex.wisdomforparents.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs for a ViewPager, one per page, titled by the adapter's getPageTitle. The selected
 * tab takes the selected text colour, an indicator bar under it follows the pager while it
 * scrolls, and tapping a tab opens its page. The row scrolls sideways when the tabs do not fit.
 * Sizes given to the setters are in pixels.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabsContainer;
    private final Paint mRectPaint = new Paint();
    private final Paint mDividerPaint = new Paint();
    /**
     * A single instance is used so it can be removed from the old pager when setViewPager is
     * called again.
     */
    private final PageListener mPageListener = new PageListener();

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;

    private int mTabCount;
    /**
     * This is the page left of the pager's scroll point, and mCurrentPositionOffset is the
     * fraction of the way to the next page.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    /**
     * This drives text colour only, and it changes only on onPageSelected or a rebuild.
     */
    private int mSelectedPosition;

    private int mIndicatorColor = 0xFF666666;
    /**
     * The underline and dividers default to black at alpha 0x1A, which is 26 of 255, or about 10%.
     */
    private int mUnderlineColor = 0x1A000000;
    private int mDividerColor = 0x1A000000;
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mDividerPadding;
    private int mDividerWidth;
    private int mTabPadding;
    private int mTabTextSize;
    private int mTabTextColor = 0xFF666666;
    private int mSelectedTabTextColor = 0xFF000000;
    private int mTabBackgroundResId;
    private boolean mShouldExpand;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Filling the viewport lets tabs in expand mode stretch across the strip when they are
        // narrower than it.
        setFillViewport(true);
        // Needed because the ViewGroup would otherwise skip onDraw, where the indicator is
        // painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The defaults are converted from dp once here, while the setters later take pixels.
        mIndicatorHeight = dp(3);
        mUnderlineHeight = dp(1);
        mDividerPadding = dp(12);
        mDividerWidth = dp(1);
        mTabPadding = dp(16);
        mTabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());

        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);
        mDividerPaint.setAntiAlias(true);
        mDividerPaint.setStrokeWidth(mDividerWidth);
    }

    /**
     * Builds the tabs from pager's adapter (none while it has no adapter) and follows the pager's
     * page changes from now on. Call again after the adapter's pages change.
     */
    public void setViewPager(ViewPager pager) {
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        // pager must not be null.
        pager.addOnPageChangeListener(mPageListener);
        buildTabs();
    }

    /** Receives the pager's page callbacks; it may be set before or after setViewPager. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setTextColor(int textColor) {
        mTabTextColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColor(int textColor) {
        mSelectedTabTextColor = textColor;
        updateTabStyles();
    }

    /** Text size in pixels. */
    public void setTextSize(int textSizePx) {
        mTabTextSize = textSizePx;
        updateTabStyles();
    }

    /** True makes the tabs share the strip's width equally instead of wrapping their titles. */
    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setIndicatorColor(int indicatorColor) {
        mIndicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        mIndicatorHeight = indicatorHeightPx;
        invalidate();
    }

    /** Height of the thin line along the whole bottom of the strip. */
    public void setUnderlineHeight(int underlineHeightPx) {
        mUnderlineHeight = underlineHeightPx;
        invalidate();
    }

    /** Colour of the lines between tabs; 0 (transparent) hides them. */
    public void setDividerColor(int dividerColor) {
        mDividerColor = dividerColor;
        invalidate();
    }

    /** Background drawable resource for each tab; 0 means none. */
    public void setTabBackground(int resId) {
        mTabBackgroundResId = resId;
        updateTabStyles();
    }

    /** Left and right padding of each tab, in pixels. */
    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPadding = paddingPx;
        updateTabStyles();
    }

    private void buildTabs() {
        // The old tabs are removed, so each rebuild keeps one tab per page.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        mTabCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < mTabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        // Both positions take the pager's current page, and the offset resets to 0 so the
        // indicator sits fully under that page's tab.
        mSelectedPosition = mPager.getCurrentItem();
        mCurrentPosition = mSelectedPosition;
        mCurrentPositionOffset = 0f;
        updateTabStyles();
        // Scrolling needs the tabs' positions, which exist only after the next layout.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(mCurrentPosition, 0f);
            }
        });
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPager != null) {
                    mPager.setCurrentItem(position);
                }
            }
        });
        mTabsContainer.addView(tab, position);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            // The layout params are replaced every time so a change to mShouldExpand takes effect
            // on existing tabs. Example: with expand on, 3 tabs on a 360 px strip are 120 px each.
            tab.setLayoutParams(mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            if (mTabBackgroundResId != 0) {
                tab.setBackgroundResource(mTabBackgroundResId);
            } else {
                // This clears a background set earlier once the resource goes back to 0.
                tab.setBackground(null);
            }
            // The unit is PX because mTabTextSize is already in pixels.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
            tab.setTextColor(i == mSelectedPosition ? mSelectedTabTextColor : mTabTextColor);
        }
        invalidate();
    }

    /** Scrolls so the tab at position, moved on by offset of a tab, sits in the middle. */
    private void scrollToChild(int position, float offset) {
        // This skips calls that arrive before the tabs exist or after the row has shrunk.
        if (mTabCount == 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        View tab = mTabsContainer.getChildAt(position);
        // Example: a tab with left 300 and width 100, an offset of 0.5 and a 360 px strip gives
        // 300 + 50 + 50 - 180 = 220. The value is floored at 0.
        int target = tab.getLeft() + (int) (offset * tab.getWidth()) + tab.getWidth() / 2 - getWidth() / 2;
        scrollTo(Math.max(0, target), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || mTabCount == 0 || mTabsContainer.getChildCount() == 0) {
            return;
        }
        int height = getHeight();

        // Line along the whole bottom.
        mRectPaint.setColor(mUnderlineColor);
        // The underline spans the whole tab row, not just the visible part.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

        // Indicator under the current tab, moved towards the next one while the pager scrolls.
        int position = Math.min(mCurrentPosition, mTabsContainer.getChildCount() - 1);
        View current = mTabsContainer.getChildAt(position);
        float left = current.getLeft();
        float right = current.getRight();
        if (mCurrentPositionOffset > 0f && position < mTabsContainer.getChildCount() - 1) {
            View next = mTabsContainer.getChildAt(position + 1);
            // The edges are interpolated linearly. Example: with the current tab at 0–100, the
            // next at 100–250 and an offset of 0.4, the indicator runs from 40 to 160.
            left += (next.getLeft() - left) * mCurrentPositionOffset;
            right += (next.getRight() - right) * mCurrentPositionOffset;
        }
        mRectPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mRectPaint);

        // Lines between tabs.
        mDividerPaint.setColor(mDividerColor);
        // A divider goes after every tab except the last, inset by mDividerPadding at the top and
        // bottom.
        for (int i = 0; i < mTabsContainer.getChildCount() - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding,
                    mDividerPaint);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Moves the indicator with the pager and passes every callback on to the delegate. */
    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            // Sideways scrolling follows the finger as well, keeping the moving tab centred.
            scrollToChild(position, positionOffset);
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Text colour changes at selection, while the indicator follows the scroll.
            mSelectedPosition = position;
            updateTabStyles();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // At rest the indicator snaps to the current item with zero offset.
            if (state == ViewPager.SCROLL_STATE_IDLE && mPager != null) {
                mCurrentPosition = mPager.getCurrentItem();
                mCurrentPositionOffset = 0f;
                scrollToChild(mCurrentPosition, 0f);
                invalidate();
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
