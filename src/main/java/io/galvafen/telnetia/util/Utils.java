/*
 * Small Android helpers: converting dp to px, coloring a range of a string, copying text to the
 * clipboard and reading an application meta-data string.
 */
package io.galvafen.telnetia.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

/**
 * 常用工具
 */
public class Utils {

    private static final Logger logger = LoggerFactory.getLogger(Utils.class);

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
        // 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 将text中[start, end)的文字标成color色
     */
    public static SpannableString getMarkStr(int start, int end, String text, int color) {
        SpannableString spannable = new SpannableString(text);
        // start and end must lie within text with start ≤ end, or setSpan throws;
        // EXCLUSIVE_EXCLUSIVE leaves text later inserted at either edge uncolored.
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 复制到剪贴板
     */
    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * 读取AndroidManifest中application的meta-data，没有时返回""
     */
    public static String getAppMetaData(Context context, String key) {
        String value = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // getString gives null for a missing key or a non-string value, which becomes ""
                // below.
                value = appInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is logged and also ends in "".
            logger.e("getAppMetaData failed:", e);
        }
        return value == null ? "" : value;
    }
}
