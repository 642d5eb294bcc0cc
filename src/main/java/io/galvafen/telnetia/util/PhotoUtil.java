/*
 * Checks a photo's pixel size against a product's limits and sorts its aspect ratio into a few
 * known ratios. Sizes are compared regardless of orientation: the long side against the larger
 * limit and the short side against the smaller. Dimensions come from the recorded width and
 * height, or from the image file's header when those are missing. Limits are parsed with
 * NumberUtils.toFloat.
 */
package io.galvafen.telnetia.util;

import android.graphics.BitmapFactory;

import io.galvafen.telnetia.bean.SysImageInfo;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.library.util.NumberUtils;
import io.galvafen.library.util.StringUtils;

/**
 * 照片尺寸检查：按商品的最小、最大像素和照片比例。横竖都可，长边对长边、短边对短边比较。
 */
public class PhotoUtil {
    /** 比例不符 */
    private static final int RATIO_NONE = 0;
    /**
     * Each code is the ratio's digits run together.
     */
    private static final int RATIO_4_3 = 43;
    private static final int RATIO_3_2 = 32;
    private static final int RATIO_16_9 = 169;
    /** 比例允许的误差 */
    private static final float RATIO_TOLERANCE = 0.05f;

    /**
     * 照片像素是否不超过商品的最大尺寸（不超过则无需缩小）。尺寸未知时为 false，商品未设最大尺寸时为 true
     */
    public static boolean isPicPiOk(UserPhoto userPhoto, Goods goods) {
        float maxWidth = NumberUtils.toFloat(goods.getMaxWidth());
        float maxHeight = NumberUtils.toFloat(goods.getMaxHeight());
        // A non-positive maximum on either side means no upper limit.
        if (maxWidth <= 0 || maxHeight <= 0) {
            return true;
        }
        float width = userPhoto.getWidth() == null ? 0 : userPhoto.getWidth();
        float height = userPhoto.getHeight() == null ? 0 : userPhoto.getHeight();
        if (width <= 0 || height <= 0) {
            return false;
        }
        // Limits 3000 by 2000 accept a 2000 by 3000 portrait photo: the long side 3000 ≤ 3000 and
        // the short side 2000 ≤ 2000.
        return Math.max(width, height) <= Math.max(maxWidth, maxHeight)
                && Math.min(width, height) <= Math.min(maxWidth, maxHeight);
    }

    /**
     * 照片是否可选：有文件路径且质量达标
     */
    public static boolean canSelected(SysImageInfo imageInfo, Goods goods) {
        return StringUtils.isNotEmpty(imageInfo.getPath()) && checkPicQualityOK(imageInfo, goods);
    }

    /**
     * 照片像素是否达到商品的最小尺寸；读不出尺寸时为 false
     */
    public static boolean checkPicQualityOK(SysImageInfo imageInfo, Goods goods) {
        float[] size = getSize(imageInfo);
        if (size == null) {
            return false;
        }
        float minWidth = NumberUtils.toFloat(goods.getMinWidth());
        float minHeight = NumberUtils.toFloat(goods.getMinHeight());
        // Minimums 1200 by 1800 reject a 1920 by 1080 photo: the long side 1920 ≥ 1800 passes, but
        // the short side 1080 < 1200 fails.
        return Math.max(size[0], size[1]) >= Math.max(minWidth, minHeight)
                && Math.min(size[0], size[1]) >= Math.min(minWidth, minHeight);
    }

    /**
     * 照片比例：43 为 4:3，32 为 3:2，169 为 16:9，其他或读不出尺寸为 0
     */
    public static int checkPicRatio(SysImageInfo imageInfo) {
        float[] size = getSize(imageInfo);
        if (size == null) {
            return RATIO_NONE;
        }
        // Long over short, so portrait and landscape give the same ratio, never below 1.
        float ratio = Math.max(size[0], size[1]) / Math.min(size[0], size[1]);
        // The three windows, about 1.28-1.38, 1.45-1.55 and 1.73-1.83, don't overlap, so the order
        // of tests doesn't matter; 1920 by 1080 gives 1.778 and returns 169.
        if (Math.abs(ratio - 4f / 3f) <= RATIO_TOLERANCE) {
            return RATIO_4_3;
        } else if (Math.abs(ratio - 3f / 2f) <= RATIO_TOLERANCE) {
            return RATIO_3_2;
        } else if (Math.abs(ratio - 16f / 9f) <= RATIO_TOLERANCE) {
            return RATIO_16_9;
        }
        return RATIO_NONE;
    }

    /**
     * 宽高：先取记录的尺寸，没有时从文件读取；都没有时为 null
     */
    private static float[] getSize(SysImageInfo imageInfo) {
        float width = imageInfo.getWidth() == null ? 0 : imageInfo.getWidth();
        float height = imageInfo.getHeight() == null ? 0 : imageInfo.getHeight();
        // The file is read only when a recorded side is missing. inJustDecodeBounds fills outWidth
        // and outHeight without decoding pixels. A file that can't be decoded leaves them at -1,
        // which yields null below.
        if ((width <= 0 || height <= 0) && StringUtils.isNotEmpty(imageInfo.getPath())) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageInfo.getPath(), options);
            width = options.outWidth;
            height = options.outHeight;
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        return new float[]{width, height};
    }
}
