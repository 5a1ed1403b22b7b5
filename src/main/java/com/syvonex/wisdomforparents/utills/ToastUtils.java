/*
 * Shows short toasts through one static Toast that every call shares.
 */
package com.syvonex.wisdomforparents.utills;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. One Toast is reused, so quick calls replace the text instead of queueing.
 */
public class ToastUtils {

    private static Toast mToast;

    /** Shows text for a short time; call on the main thread. */
    public static void showToast(Context context, String text) {
        if (mToast == null) {
            // The application context keeps the static Toast from holding on to an activity.
            mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            // Later calls only swap the text and reset the duration before showing again.
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }
}
