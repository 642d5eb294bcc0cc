/*
 * Writes a bitmap to a file with EXIF tags copied from an ExifInfo bean. Each value goes through a
 * typed helper that skips empty values and adds a built tag to one ExifInterface, and then
 * writeExif writes the bitmap and tags together.
 */
package io.galvafen.telnetia.util;

import android.graphics.Bitmap;

import io.galvafen.telnetia.bean.ExifInfo;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import it.sephiroth.android.library.exif2.ExifInterface;

import java.io.File;

public class ExifUtils {
    private final static Logger logger = LoggerFactory.getLogger(ExifUtils.class);

    /**
     * Returns the File for toPath on success, or null if anything throws, including an int field
     * that does not parse; in that case the error is logged and no File is returned. q is passed
     * unchanged to writeExif.
     */
    public static File saveExifToFile(Bitmap bitmap, ExifInfo exifInfo, String toPath, int q) {
        File saveFile = null;
        try {
            ExifInterface exif = new ExifInterface();

            // Each helper skips a null or empty value, so the written file holds only the tags the
            // bean supplies.
            saveInt(exif, ExifInterface.TAG_FLASH, exifInfo.getTAG_FLASH());
            saveInt(exif, ExifInterface.TAG_ORIENTATION, exifInfo.getTAG_ORIENTATION());
            saveInt(exif, ExifInterface.TAG_IMAGE_WIDTH, exifInfo.getTAG_IMAGE_WIDTH());
            saveInt(exif, ExifInterface.TAG_IMAGE_LENGTH, exifInfo.getTAG_IMAGE_LENGTH());
            saveInt(exif, ExifInterface.TAG_WHITE_BALANCE, exifInfo.getTAG_WHITE_BALANCE());
            saveInt(exif, ExifInterface.TAG_GPS_ALTITUDE_REF, exifInfo.getTAG_GPS_ALTITUDE_REF());

            saveString(exif,ExifInterface.TAG_FOCAL_LENGTH,exifInfo.getTAG_FOCAL_LENGTH());
            saveString(exif,ExifInterface.TAG_GPS_ALTITUDE,exifInfo.getTAG_GPS_ALTITUDE());
            saveString(exif,ExifInterface.TAG_ISO_SPEED_RATINGS,exifInfo.getTAG_ISO());
            saveString(exif,ExifInterface.TAG_MAKE,exifInfo.getTAG_MAKE());
            saveString(exif,ExifInterface.TAG_MODEL,exifInfo.getTAG_MODEL());
            saveString(exif,ExifInterface.TAG_APERTURE_VALUE,exifInfo.getTAG_APERTURE());
            // The same date-time value fills both the DATE_TIME tag and the GPS date stamp tag.
            saveString(exif,ExifInterface.TAG_DATE_TIME,exifInfo.getTAG_DATETIME());
            saveString(exif,ExifInterface.TAG_GPS_DATE_STAMP,exifInfo.getTAG_DATETIME());
            saveString(exif,ExifInterface.TAG_GPS_LATITUDE,exifInfo.getTAG_GPS_LATITUDE());
            saveString(exif,ExifInterface.TAG_EXPOSURE_TIME,exifInfo.getTAG_EXPOSURE_TIME());
            saveString(exif,ExifInterface.TAG_GPS_LONGITUDE,exifInfo.getTAG_GPS_LONGITUDE());
            saveString(exif,ExifInterface.TAG_GPS_TIME_STAMP,exifInfo.getTAG_GPS_TIMESTAMP());
            saveString(exif,ExifInterface.TAG_GPS_LATITUDE_REF,exifInfo.getTAG_GPS_LATITUDE_REF());
            saveString(exif,ExifInterface.TAG_GPS_LONGITUDE_REF,exifInfo.getTAG_GPS_LONGITUDE_REF());
            saveString(exif,ExifInterface.TAG_GPS_PROCESSING_METHOD,exifInfo.getTAG_GPS_PROCESSING_METHOD());

            exif.writeExif(bitmap, toPath, q);
            saveFile = new File(toPath);
        } catch (Exception e) {
            logger.e("can not scale bitmap with exif info:",e);
        }
        return saveFile;
    }

    /**
     * The value is converted with toString and Integer.parseInt, so a non-numeric value throws
     * NumberFormatException, which saveExifToFile catches.
     */
    private static void saveInt(ExifInterface exif, int key, Object val) {
        if(val == null || StringUtils.isEmpty(val.toString()))return;
        int lastV = Integer.parseInt(val.toString());
        logger.e("key:" + key + ", val:" + val);
        exif.setTag(exif.buildTag(key, Integer.valueOf(lastV)));
    }

    /**
     * Does the same as saveInt but parses with Double.parseDouble and stores a Double tag.
     */
    private static void saveDouble(ExifInterface exif, int key, Object val) {
        if(val == null || StringUtils.isEmpty(val.toString()))return;
        double lastV = Double.parseDouble(val.toString());
        logger.e("key:" + key + ", val:" +  val);
        exif.setTag(exif.buildTag(key, Double.valueOf(lastV)));
    }

    /**
     * Strings are stored as given, with no parsing or format check.
     */
    private static void saveString(ExifInterface exif, int key, String val) {
        if(StringUtils.isEmpty(val))return;
        logger.e("key:" + key + ", val:" + val);
        exif.setTag(exif.buildTag(key, val));
    }
}
