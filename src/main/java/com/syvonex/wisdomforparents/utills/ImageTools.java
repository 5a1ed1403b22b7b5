/*
 * Saves a bitmap as a PNG file in a given folder, creating the folder if needed and reporting I/O
 * errors only to the log.
 */
package com.syvonex.wisdomforparents.utills;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存
 */
public class ImageTools {

    /** Writes bmp as dir/photoName.png; a null bitmap writes nothing. */
    public static void savePhotoToSDCard(Bitmap bmp, String dir, String photoName) {
        if (bmp == null) {
            return;
        }
        File folder = new File(dir);
        // Creates missing parent folders as well; an existing folder is left as it is.
        folder.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, photoName + ".png"));
            // PNG is lossless, so the quality of 100 is ignored; a file with the same name is
            // overwritten.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the file handle is freed even when compress fails.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
