/*
 * Writes a bitmap as a quality-100 JPEG named after the current milliseconds: share images go to
 * the share folder under the data path, gallery saves to a folder in the public Pictures directory
 * and are then passed to the media scanner so the album lists them. Both public methods go through
 * save, which returns null on an I/O failure.
 */
package io.telnetia.jianyin.utils;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import io.galvafen.library.Config;
import io.telnetia.jianyin.AppContext;
import io.telnetia.jianyin.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存：分享用的图片存在数据目录下，保存到相册的图片存在 Pictures/简印目录 并加入媒体库
 */
public class BitmapUtils {

    /**
     * 存为分享用的图片
     *
     * @return 图片路径，失败时为 null
     */
    public static String saveCroppedImage(Bitmap bitmap) {
        return save(bitmap, new File(Config.getDataPath() + "share"));
    }

    /**
     * 保存到相册
     */
    public static void saveImage(Bitmap bitmap) {
        String path = save(bitmap, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), BuildConfig.DATA_PATH));
        if (path != null) {
            // Skipped when save returned null, since there is then no file to add.
            MediaScannerConnection.scanFile(AppContext.me(), new String[]{path}, null, null);
        }
    }

    private static String save(Bitmap bitmap, File dir) {
        // Creates any missing folders; its result is not checked, so a failure surfaces as an
        // IOException when the file is opened.
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.d("BitmapUtils", "save failed " + e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
