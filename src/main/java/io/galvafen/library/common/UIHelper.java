package io.galvafen.library.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

/**
 * UI 辅助类：Toast 提示和加载对话框
 * One toast and one loading dialog are kept at a time: a new toast replaces the one on screen, and
 * showing the loading dialog again closes the previous one first.
 */
public class UIHelper {
    private static final Logger logger = LoggerFactory.getLogger(UIHelper.class);
    private static Toast sToast;
    private static MaterialDialog sLoadingDialog;

    /**
     * Shows a short toast at the default (bottom) position.
     */
    public static void toastMessage(Context context, String message) {
        showToast(context, message, false);
    }

    /**
     * Shows a short toast in the middle of the screen.
     */
    public static void toastMessageMiddle(Context context, String message) {
        showToast(context, message, true);
    }

    /**
     * Hides the toast on screen, if any.
     */
    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }

    private static void showToast(Context context, String message, boolean middle) {
        cancelToast();
        // The application context keeps the static toast from holding on to an activity.
        sToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        if (middle) {
            sToast.setGravity(Gravity.CENTER, 0, 0);
        }
        sToast.show();
    }

    /**
     * Shows a modal indeterminate progress dialog with the message. It cannot be cancelled with the
     * back key unless the caller changes that on the returned dialog.
     */
    public static MaterialDialog showMaterLoading(Context context, String message) {
        hideMaterLoading();
        sLoadingDialog = new MaterialDialog.Builder(context)
                .content(message)
                .progress(true, 0)
                .cancelable(false)
                .show();
        return sLoadingDialog;
    }

    /**
     * Closes the loading dialog, if one is shown.
     */
    public static void hideMaterLoading() {
        if (sLoadingDialog != null) {
            try {
                if (sLoadingDialog.isShowing()) {
                    sLoadingDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The activity that showed it is gone and its window with it.
                logger.w("loading dialog already detached", e);
            }
            sLoadingDialog = null;
        }
    }

    public static boolean isMeterLoading() {
        return sLoadingDialog != null && sLoadingDialog.isShowing();
    }
}
