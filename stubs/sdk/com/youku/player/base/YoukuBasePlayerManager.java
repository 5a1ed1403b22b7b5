// Plain stand-in for the Youku player SDK, which can't be had: it lets the screens run; the
// lifecycle calls are taken and nothing is decoded.
package com.youku.player.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;

/** The player's host: the activity forwards its lifecycle here; the subclass gets the player. */
public abstract class YoukuBasePlayerManager {
    private final Activity mActivity;
    private YoukuPlayerView mPlayerView;

    public YoukuBasePlayerManager(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public abstract void setPadHorizontalLayout();

    public abstract void onInitializationSuccess(YoukuPlayer player);

    public abstract void onSmallscreenListener();

    public abstract void onFullscreenListener();

    void attach(YoukuPlayerView view) {
        mPlayerView = view;
    }

    /** No plugins (controls, ads) exist in the stand-in. */
    public void addPlugins() {
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        if (mPlayerView != null) mPlayerView.release();
    }

    public void onLowMemory() {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onFullscreenListener();
        } else {
            onSmallscreenListener();
        }
    }

    /** The stand-in handles no key itself. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean shouldCallSuperKeyDown() {
        return true;
    }

    public boolean onSearchRequested() {
        return false;
    }
}
