/*
 * Static helpers that read screen metrics, the app's package data, manifest meta-data and device
 * fields. They also show or hide the soft keyboard and set window flags for the status and
 * navigation bars. Each method works only on the Context, Window or Activity passed in and keeps
 * no state between calls.
 */
package io.galvafen.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Android 系统相关工具类: 屏幕、版本、设备、键盘、状态栏
 */
public class AndroidUtils {

    /**
     * dp 转 px (四舍五入)
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values. For
        // example, 10 dp at density 1.5 gives 15.0, which becomes 15, and 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 本应用的 PackageInfo
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package fields only, which include versionCode and
            // versionName used below.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Only the app's own package is queried, so NameNotFoundException is rethrown
            // unchecked and callers need no try/catch.
            throw new IllegalStateException(e);
        }
    }

    public static int getAppVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * 渠道名: AndroidManifest 中 meta-data UMENG_CHANNEL 的值, 没有时为 null
     */
    public static String getChannelName(Context context) {
        try {
            // Without GET_META_DATA, metaData is not filled in. It is also null when the manifest
            // has no meta-data, and getString gives null when the key is missing or its value is
            // not a string.
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData == null ? null : appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 设备型号
     */
    public static String getDriverModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本号, 如 "9"
     */
    public static String getDriverVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 设备唯一标识 (ANDROID_ID)
     */
    public static String getUniqueID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeyBoard(Window window) {
        View view = window.getCurrentFocus();
        // With nothing focused, the decor view's window token is used instead, since it belongs to
        // the same window.
        if (view == null) {
            view = window.getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) window.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard even if it was shown explicitly, unlike HIDE_IMPLICIT_ONLY.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 让 view 获得焦点并弹出软键盘
     */
    public static void showSoftKeyBoard(Window window, View view) {
        // Focus is requested first because showSoftInput acts on the view that holds input focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) window.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made directly by the user. The boolean result of
        // showSoftInput is not passed back to the caller.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 设置状态栏颜色 (5.0 及以上)
     */
    public static void setStatusColor(Activity activity, int color) {
        // setStatusBarColor exists from API 21, so on older systems the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The window applies the color only when it draws the system bar backgrounds and is
            // not set to a translucent status bar. For that reason the translucent flag is cleared
            // and the draw flag is added first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * 透明状态栏 (4.4 及以上), 内容延伸到状态栏下
     */
    public static void setStatusTranslucent(Activity activity) {
        // The flag is only added here. On API 21 and later, a later setStatusColor call clears it
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 透明导航栏 (4.4 及以上)
     */
    public static void setNavigationTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
}
