/*
 * Checks VersionCheck's update path against the stub server. When a newer version is listed, it
 * downloads the package to external storage and starts an install viewer for that file. Once the
 * listed versionCode is lowered to 1, it only reports that no update is needed.
 */
package com.syvonex.wisdomforparents.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class VersionCheckTest extends ServerTest {

    @Test
    public void downloadsTheNewerVersionAndHandsItToTheInstaller() throws Exception {
        VersionCheck activity = Robolectric.setupActivity(VersionCheck.class);
        // Robolectric parses no package archive: say what the system would, a build signed like this app.
        File apk = new File(Environment.getExternalStorageDirectory(), "updata1.1.0.apk");
        PackageManager pm = activity.getPackageManager();
        // The same signature array is given to the installed package and to the archive, so the
        // two appear signed alike.
        Signature[] signatures = {new Signature(new byte[]{1, 2, 3})};
        shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = activity.getPackageName();
        archive.signatures = signatures;
        // Registered by absolute path, so the archive info answers only for the file the download
        // writes.
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        click(activity, R.id.linearLayout_checkversion);
        // Once the update dialog appears, its positive button starts the download.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The downloaded file must equal the stub server's package byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/apk/wisdom-2.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void saysSoWhenNoNewerVersion() {
        // Lowers the listed version to 1, which the test expects to be no newer than the installed
        // build.
        server.state.table("version").get(0).getAsJsonObject().addProperty("versionCode", 1);
        VersionCheck activity = Robolectric.setupActivity(VersionCheck.class);
        click(activity, R.id.linearLayout_checkversion);
        waitForToast("当前版本为最新版本无需更新");
    }
}
