/*
 * Signs the user into the IM SDK by building a TIMUser from the fixed account type and app id plus
 * the caller's identifier, then passing it with userSig to TIMManager, which reports the outcome
 * on the callback.
 */
package com.syvonex.wisdomforparents.IM.utils;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

/**
 * IM登录：identifier为登录返回的username，userSig为sig
 */
public class LoginBusiness {

    // IM SDK app id and account type, the same as Msgfm's
    private static final int IM_SDK_APP_ID = 0;
    private static final String IM_ACCOUNT_TYPE = "YOUR_ACCOUNT_TYPE";

    public static void loginIm(String identifier, String userSig, TIMCallBack callBack) {
        TIMUser user = new TIMUser();
        user.setAccountType(IM_ACCOUNT_TYPE);
        // The same app id is given here as a string and to login as an int.
        user.setAppIdAt3rd(String.valueOf(IM_SDK_APP_ID));
        user.setIdentifier(identifier);
        TIMManager.getInstance().login(IM_SDK_APP_ID, user, userSig, callBack);
    }
}
