/*
 * Helpers that check whether a package is installed, launch it, or open its store page, each
 * turning a missing target into false or a toast instead of an exception.
 */
package com.syvonex.wisdomforparents.utills;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 应用：是否已安装、打开、去应用市场
 */
public class AppMarketUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the package's launcher screen; a toast when it has none. */
    public static void doStartApplicationWithPackageName(Context context, String packageName) {
        // Null both for a package that is not installed and for one without a launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            ToastUtils.showToast(context, "无法打开此应用");
            return;
        }
        // NEW_TASK lets the call work from a non-Activity context such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the package's page in the app market; a toast when no market is installed. */
    public static void GoMarket(Context context, String packageName) {
        // The market: scheme is handled by whichever store app is installed; with none,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context, "未找到应用市场");
        }
    }
}
