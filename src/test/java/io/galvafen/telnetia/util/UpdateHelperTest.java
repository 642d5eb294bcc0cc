package io.galvafen.telnetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import io.galvafen.library.Config;
import io.galvafen.telnetia.Backend;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.service.Jobs;

/**
 * The update check the main screen makes at start: an app older than the server's release is
 * offered the update, which is downloaded through the DownloadManager to the file the receiver
 * AppContext registers installs from; a download that is not this app, signed the same, is not
 * installed.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

    @Test
    public void olderAppIsOfferedTheUpdateAndDownloadsIt() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // the installed app is older than the release the server names (15000), and the device has
        // its download provider
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 14000;
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        downloads.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(downloads);
        Jobs.bundledGoods("363");
        Jobs.refreshGoods();

        Robolectric.buildActivity(MainActivity.class).setup();
        Jobs.waitFor("the update offer", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_dialog2_tip) != null
                    && "检查更新".equals(((TextView) dialog.findViewById(R.id.tv_dialog2_tip)).getText().toString());
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2_r).performClick();

        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request enqueued = null;
        for (long id = 0; enqueued == null && id < 10; id++) {
            enqueued = shadowOf(manager).getRequest(id);
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(enqueued);
        assertEquals(Uri.parse("http://www.shop.example/app/telnetia.apk"), request.getUri());
        File apk = new File(Config.getDataPath(), "update.apk");
        assertEquals(Uri.fromFile(apk), request.getDestination());

        // the download's end reaches the receiver AppContext registered; a file that is not this
        // app signed the same is not installed
        Files.write(apk.toPath(), "not an apk".getBytes("UTF-8"));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ShadowLooper.idleMainLooper();
        assertTrue(hasUpdateReceiver(app));
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            assertTrue(started.toString(), !Intent.ACTION_VIEW.equals(started.getAction()));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static boolean hasUpdateReceiver(Application app) {
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof UpdateHelper
                    && wrapper.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                return true;
            }
        }
        return false;
    }
}
