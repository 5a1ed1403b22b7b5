/*
 * Starts the IM SDK with the given context and installs a listener that opens DialogActivity when
 * the account is forced offline.
 */
package com.syvonex.wisdomforparents.IM;

import android.content.Context;
import android.content.Intent;

import com.syvonex.wisdomforparents.ui.activity.DialogActivity;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;

/**
 * 初始化IM SDK
 */
public class SDKHelper {

    public void init(final Context appContext) {
        TIMManager.getInstance().init(appContext);
        // 被踢下线时提示重新登录
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                Intent intent = new Intent(appContext, DialogActivity.class);
                // The context may be the application rather than an Activity, and starting an
                // activity from such a context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        });
    }
}
