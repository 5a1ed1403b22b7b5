// Plain stand-in for the Youku SDK's logger, which can't be had: it writes to the Android log.
package com.baseproject.utils;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
