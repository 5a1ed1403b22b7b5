/*
 * Counts resumed activities through lifecycle callbacks registered once on the application, so
 * isForeground tells whether any screen is resumed; the other callbacks do nothing.
 */
package com.syvonex.wisdomforparents.IM.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 记录应用是否在前台
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;
    private int mResumed;

    /**
     * Call from Application.onCreate, before any activity resumes: a pause without a counted
     * resume would push mResumed below zero. Only the first call registers.
     */
    public static void init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static boolean isForeground() {
        return instance != null && instance.mResumed > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Moving between screens pauses the old one before the new one resumes, so the count
        // briefly reads 0 in between.
        mResumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mResumed--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
