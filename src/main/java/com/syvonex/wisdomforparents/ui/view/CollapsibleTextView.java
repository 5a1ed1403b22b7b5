/*
 * Pairs a text view with a toggle label. setDesc shows new text clamped to MAX_LINES and decides
 * after layout whether the toggle is needed; onClick flips between the clamp and no limit.
 * mExpanded is the only state, reset to collapsed for each new text.
 */
package com.syvonex.wisdomforparents.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;

/**
 * 可折叠的文字：超过MAX_LINES行时先折叠，点"全文"展开，点"收起"折叠
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
    private static final int MAX_LINES = 4;
    private TextView mDesc;
    private TextView mToggle;
    private boolean mExpanded;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_collapsible_text, this);
        mDesc = (TextView) findViewById(R.id.tv_collapsible_desc);
        mToggle = (TextView) findViewById(R.id.tv_collapsible_toggle);
        mToggle.setOnClickListener(this);
    }

    public void setDesc(String desc) {
        mExpanded = false;
        mDesc.setText(desc);
        mDesc.setMaxLines(MAX_LINES);
        // The toggle is hidden first, so a previous call cannot leave it visible for text that
        // fits.
        mToggle.setVisibility(GONE);
        // the line count is known only once the text is laid out
        mDesc.post(new Runnable() {
            @Override
            public void run() {
                if (mDesc.getLineCount() > MAX_LINES) {
                    mToggle.setText("全文");
                    mToggle.setVisibility(VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        mExpanded = !mExpanded;
        // Integer.MAX_VALUE lifts the line limit entirely when expanded.
        mDesc.setMaxLines(mExpanded ? Integer.MAX_VALUE : MAX_LINES);
        mToggle.setText(mExpanded ? "收起" : "全文");
    }
}
