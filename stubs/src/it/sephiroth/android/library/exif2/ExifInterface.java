// Stand-in for the exif2 library (it.sephiroth.android.library.exif2, not served by Maven Central):
// collects tags and writes them, with a bitmap, to a JPEG file through the framework's
// android.media.ExifInterface.
package it.sephiroth.android.library.exif2;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExifInterface {

    public static final int TAG_FLASH = 0;
    public static final int TAG_ORIENTATION = 1;
    public static final int TAG_IMAGE_WIDTH = 2;
    public static final int TAG_IMAGE_LENGTH = 3;
    public static final int TAG_WHITE_BALANCE = 4;
    public static final int TAG_GPS_ALTITUDE_REF = 5;
    public static final int TAG_FOCAL_LENGTH = 6;
    public static final int TAG_GPS_ALTITUDE = 7;
    public static final int TAG_ISO_SPEED_RATINGS = 8;
    public static final int TAG_MAKE = 9;
    public static final int TAG_MODEL = 10;
    public static final int TAG_APERTURE_VALUE = 11;
    public static final int TAG_DATE_TIME = 12;
    public static final int TAG_GPS_DATE_STAMP = 13;
    public static final int TAG_GPS_LATITUDE = 14;
    public static final int TAG_EXPOSURE_TIME = 15;
    public static final int TAG_GPS_LONGITUDE = 16;
    public static final int TAG_GPS_TIME_STAMP = 17;
    public static final int TAG_GPS_LATITUDE_REF = 18;
    public static final int TAG_GPS_LONGITUDE_REF = 19;
    public static final int TAG_GPS_PROCESSING_METHOD = 20;

    /** The framework's name of each tag above, by its number. */
    private static final String[] ATTRIBUTES = {
            android.media.ExifInterface.TAG_FLASH,
            android.media.ExifInterface.TAG_ORIENTATION,
            android.media.ExifInterface.TAG_IMAGE_WIDTH,
            android.media.ExifInterface.TAG_IMAGE_LENGTH,
            android.media.ExifInterface.TAG_WHITE_BALANCE,
            android.media.ExifInterface.TAG_GPS_ALTITUDE_REF,
            android.media.ExifInterface.TAG_FOCAL_LENGTH,
            android.media.ExifInterface.TAG_GPS_ALTITUDE,
            android.media.ExifInterface.TAG_ISO_SPEED_RATINGS,
            android.media.ExifInterface.TAG_MAKE,
            android.media.ExifInterface.TAG_MODEL,
            android.media.ExifInterface.TAG_APERTURE_VALUE,
            android.media.ExifInterface.TAG_DATETIME,
            android.media.ExifInterface.TAG_GPS_DATESTAMP,
            android.media.ExifInterface.TAG_GPS_LATITUDE,
            android.media.ExifInterface.TAG_EXPOSURE_TIME,
            android.media.ExifInterface.TAG_GPS_LONGITUDE,
            android.media.ExifInterface.TAG_GPS_TIMESTAMP,
            android.media.ExifInterface.TAG_GPS_LATITUDE_REF,
            android.media.ExifInterface.TAG_GPS_LONGITUDE_REF,
            android.media.ExifInterface.TAG_GPS_PROCESSING_METHOD,
    };

    private final Map<String, String> tags = new LinkedHashMap<String, String>();

    /**
     * The value is written as its text: a number as is, a rational as "numerator/denominator".
     */
    public ExifTag buildTag(int tagId, Object value) {
        return new ExifTag(ATTRIBUTES[tagId], String.valueOf(value));
    }

    /** A later tag of the same kind replaces the earlier one. */
    public void setTag(ExifTag tag) {
        tags.put(tag.attribute, tag.value);
    }

    /**
     * Compresses the bitmap as JPEG of the given quality (0-100) into the file, then adds the tags.
     */
    public void writeExif(Bitmap bitmap, String exifOutFileName, int quality) throws IOException {
        OutputStream out = new FileOutputStream(exifOutFileName);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
        android.media.ExifInterface exif = new android.media.ExifInterface(exifOutFileName);
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            exif.setAttribute(tag.getKey(), tag.getValue());
        }
        exif.saveAttributes();
    }
}
