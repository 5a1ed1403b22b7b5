/*
 * Keeps a static handle to the application, set in onCreate, and a list of live activities that
 * screens add and remove themselves, so finishAllActivity can close them all at once.
 */
package com.syvonex.wisdomforparents;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open screens so that log-out can close them all.
 */
public class BaseApplication extends Application {

    private static BaseApplication mApplication;
    private List<Activity> mActivities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
    }

    public static BaseApplication getApplication() {
        return mApplication;
    }

    public static Context getContext() {
        // Needs onCreate to have run first; before that mApplication is null and this throws.
        return mApplication.getApplicationContext();
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public void finishAllActivity() {
        // Loops over a copy, so a removeActivity reached while finishing leaves the loop valid.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
    }
}
