/*
 * Hands every caller one shared DownloadManager whose records live in downloads.json in the app's
 * files directory, creating it on first call.
 */
package com.syvonex.wisdomforparents.download;

import android.content.Context;

import java.io.File;

/**
 * Hands out the one download manager of the app.
 */
public class DownloadService {

    private static DownloadManager sManager;

    public static synchronized DownloadManager getDownloadManager(Context context) {
        File records = new File(context.getApplicationContext().getFilesDir(), "downloads.json");
        // A new manager, which reloads the file, is made only when none exists or the records path
        // differs; otherwise every caller gets the same one.
        if (sManager == null || !sManager.getRecordsFile().equals(records)) {
            sManager = new DownloadManager(records);
        }
        return sManager;
    }
}
