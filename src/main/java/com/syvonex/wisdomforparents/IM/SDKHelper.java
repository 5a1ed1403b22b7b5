package com.syvonex.wisdomforparents.IM;

import android.content.Context;

import com.tencent.TIMManager;

/**
 * 初始化IM SDK
 */
public class SDKHelper {

    public void init(Context appContext) {
        TIMManager.getInstance().init(appContext);
    }
}
