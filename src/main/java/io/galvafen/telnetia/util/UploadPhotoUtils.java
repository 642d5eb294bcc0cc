/*
 * Builds an upload path for an image: Constants.FOLDER_OSS_START, then a year folder, a
 * month-and-day folder, the name and finally imageId with ".jpg" appended.
 */
package io.galvafen.telnetia.util;

import io.galvafen.telnetia.bean.Constants;

import java.util.Calendar;

public class UploadPhotoUtils {

    public static String getUploadPicUrl(String name, String imageId, long time) {
        StringBuilder sb = new StringBuilder(Constants.FOLDER_OSS_START);
        Calendar calendar = Calendar.getInstance();
        if (time != 0) {
            // time is in seconds, so it is scaled to milliseconds; a time of 0 keeps the current
            // date and time.
            calendar.setTimeInMillis(time * 1000);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        // For a four-digit year, substring(2) keeps the last two digits. Month and day are each
        // zero-padded to two digits, so month 3 and day 5 give "/D0305".
        String folderName1 = "/Y" + String.valueOf(year).substring(2);
        String folderName2 = "/D" + String.format("%02d", month) + String.format("%02d", day);
        sb.append(folderName1).append(folderName2).append("/").append(name).append("/").append(imageId).append(".jpg");
        return sb.toString();
    }
}
