package io.galvafen.telnetia.bean;

public class Constants {

    /**
     * Id of the check-in ad, the only banner that needs a login before it opens.
     */
    public static final String AD_ID_PUNCH = "punch";

    /**
     * First folder of a photo's OSS object key. UploadPhotoUtils appends "/Y<yy>/D<MMdd>/...", so
     * it has no leading or trailing slash.
     */
    public static final String FOLDER_OSS_START = "photos";
}
