// Plain stand-in for the Youku player SDK, which can't be had: the player's area shows what was
// asked for and says plainly that nothing is played.
package com.youku.player.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class YoukuPlayerView extends FrameLayout {
    private final TextView mStatus;
    private LinearLayout.LayoutParams mSmallParams;
    private LinearLayout.LayoutParams mFullParams;
    private YoukuPlayer mPlayer;
    private boolean mReleased;

    public YoukuPlayerView(Context context) {
        this(context, null);
    }

    public YoukuPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setMinimumHeight((int) (200 * context.getResources().getDisplayMetrics().density));
        mStatus = new TextView(context);
        mStatus.setTextColor(Color.WHITE);
        mStatus.setGravity(Gravity.CENTER);
        mStatus.setPadding(24, 24, 24, 24);
        addView(mStatus, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSmallScreenLayoutParams(LinearLayout.LayoutParams params) {
        mSmallParams = params;
        setLayoutParams(params);
    }

    public void setFullScreenLayoutParams(LinearLayout.LayoutParams params) {
        mFullParams = params;
    }

    /** Hands the manager its player once the view is attached to the main loop. */
    public void initialize(final YoukuBasePlayerManager manager) {
        manager.attach(this);
        mPlayer = new YoukuPlayer(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased) manager.onInitializationSuccess(mPlayer);
            }
        });
    }

    /** The player handed out by initialize, or null before. */
    public YoukuPlayer getPlayer() {
        return mPlayer;
    }

    public void setDebugText(String text) {
    }

    void showStatus(String text) {
        mStatus.setText(text);
    }

    /** What the player area says. */
    public CharSequence getStatusText() {
        return mStatus.getText();
    }

    void release() {
        mReleased = true;
    }
}
