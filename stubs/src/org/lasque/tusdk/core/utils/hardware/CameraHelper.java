// Stand-in for the TuSdk camera and filter SDK (not served by Maven Central): checks that the
// device has a camera.
package org.lasque.tusdk.core.utils.hardware;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

public class CameraHelper {

    /**
     * True, after telling the user in a dialog, when the device has no camera.
     */
    public static boolean showAlertIfNotSupportCamera(Activity activity) {
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return false;
        }
        new AlertDialog.Builder(activity).setMessage("该设备没有相机").setPositiveButton(android.R.string.ok, null).show();
        return true;
    }
}
