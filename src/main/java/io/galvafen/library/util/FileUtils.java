/*
 * Reads and copies files bundled in the app's assets, and checks paths and formats file sizes on
 * disk. assetsToString and getAssetsToPath both stream through the private copy loop and release
 * their streams through close. Because close logs instead of throwing, read or copy failures
 * surface only as a null result plus a log line.
 */
package io.galvafen.library.util;

import android.content.Context;

import io.galvafen.library.util.log.GLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 文件工具类
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * assets 下是否有这个文件
     */
    public static boolean isAssetFileExists(Context context, String fileName) {
        try {
            // Opening the file is the test: the stream is closed at once, and any IOException,
            // such as a missing file, gives false.
            InputStream in = context.getAssets().open(fileName);
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 读取 assets 下的文件为 UTF-8 字符串, 读取失败返回 null
     */
    public static String assetsToString(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // Decoding happens only after the whole file is buffered, so a multi-byte UTF-8
            // character split across reads stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            GLog.e(TAG, "failed to read assets file " + fileName, e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * 把 assets 下的文件复制到应用的 files 目录, 返回复制后文件的绝对路径; 失败返回 null
     */
    public static String getAssetsToPath(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // A file already at that path is returned without copying, so later calls skip reading the
        // asset.
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            // fileName may contain folders, such as "db/a.db", so the parent folders under the
            // files directory are created first.
            file.getParentFile().mkdirs();
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(file);
            copy(in, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            GLog.e(TAG, "failed to copy assets file " + fileName, e);
            // The partly written file is removed so the exists check above does not return it on
            // the next call.
            file.delete();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * 路径非空且文件(或目录)存在
     */
    public static boolean checkFilePathExists(String path) {
        // Null or empty paths give false before any File is built.
        return StringUtils.isNotEmpty(path) && new File(path).exists();
    }

    /**
     * 路径是一个存在的文件
     */
    public static boolean checkFileExists(String path) {
        // Unlike checkFilePathExists, a directory gives false here, and a null path is not
        // checked: the File constructor throws NullPointerException for it.
        return new File(path).isFile();
    }

    /**
     * 文件大小的可读形式, 如 1536 -> "1.5KB"
     */
    public static String formatFileSize(long size) {
        DecimalFormat format = new DecimalFormat("0.##");
        // Units step by 1024 with at most two decimals. For example, 1023 gives "1023B", 1536
        // gives "1.5KB" and 1048576 gives "1MB". Anything of 1 GB or more is shown in GB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024d * 1024)) + "MB";
        }
        return format.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    public static String getFileSize(long size) {
        return formatFileSize(size);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // read may fill less than the 8 KB buffer, so only the first len bytes are written; -1
        // marks the end of the stream. Neither stream is closed here.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Accepts null so the finally blocks can pass streams that were never opened. A failed close
     * is logged, not thrown, so it cannot replace the method's result.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                GLog.w(TAG, "close failed", e);
            }
        }
    }
}
