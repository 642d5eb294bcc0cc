/*
 * Deletes everything inside the app's internal and external cache folders while keeping the two
 * folders themselves.
 */
package io.telnetia.jianyin.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存：应用的内部和外部缓存目录（图片缓存也在其中）
 */
public class CleanCachUtils {

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * Empties each subfolder before deleting it, because File.delete fails on a non-empty folder;
     * a null folder or an unreadable listing just returns.
     */
    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
