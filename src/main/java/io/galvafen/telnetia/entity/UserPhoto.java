package io.galvafen.telnetia.entity;

import io.galvafen.telnetia.bean.ExifInfo;
import io.galvafen.telnetia.bean.LocationInfo;
import io.galvafen.telnetia.bean.Sense;
import io.galvafen.telnetia.bean.SysImageInfo;
import io.galvafen.telnetia.bean.SyncStatus;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.date.DateTime;
import io.galvafen.library.util.gson.GsonUtils;

import java.io.Serializable;

/**
 * A photo the user picked for a work. It is stored in t_user_photo (PhotoDao); path is the
 * original image, thumbPath the compressed copy that is uploaded. userPhotoExtra1 is kept as JSON
 * in the extras_1 column and is never null.
 */
public class UserPhoto implements Serializable {

    private String id;
    private String name;
    private String info;
    private DateTime date;
    private String path;
    private String workLocalId;
    private String workId;
    private SyncStatus syncStatus;
    private Float width;
    private Float height;
    private String thumbPath;
    private ExifInfo exifInfo;
    private LocationInfo locationInfo;
    private Sense sense;
    private boolean isHorizontal;
    private UserPhotoExtra1 userPhotoExtra1 = new UserPhotoExtra1();
    /**
     * The extras_1 JSON as read from the database; null for a photo not loaded from there.
     */
    private String extra_1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getWorkLocalId() {
        return workLocalId;
    }

    public void setWorkLocalId(String workLocalId) {
        this.workLocalId = workLocalId;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Float getWidth() {
        return width;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public ExifInfo getExifInfo() {
        return exifInfo;
    }

    public void setExifInfo(ExifInfo exifInfo) {
        this.exifInfo = exifInfo;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public Sense getSense() {
        return sense;
    }

    public void setSense(Sense sense) {
        this.sense = sense;
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }

    public void setIsHorizontal(boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    /**
     * Camera make and model from the EXIF data, e.g. "Canon EOS 5D"; null when both are missing.
     * As in the photo scan, a model without a make keeps its leading space.
     */
    public String getTagMark() {
        if (exifInfo == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        if (StringUtils.isNotEmpty(exifInfo.getTAG_MAKE())) {
            sb.append(exifInfo.getTAG_MAKE());
        }
        if (StringUtils.isNotEmpty(exifInfo.getTAG_MODEL())) {
            sb.append(" ").append(exifInfo.getTAG_MODEL());
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * Camera summary from the EXIF data in the form the photo scan builds: make and model, then
     * ISO, aperture, exposure time and focal length (a fraction such as "28/10" becomes 2.8 mm).
     * Missing tags are left out; null when there is nothing to show.
     */
    public String getTagAperture() {
        if (exifInfo == null) {
            return null;
        }
        String tagMark = getTagMark();
        StringBuffer sb = new StringBuffer(tagMark == null ? "" : tagMark);
        if (StringUtils.isNotEmpty(exifInfo.getTAG_ISO())) {
            sb.append("  ISO：").append(exifInfo.getTAG_ISO());
        }
        if (StringUtils.isNotEmpty(exifInfo.getTAG_APERTURE())) {
            sb.append("  光圈值：").append("f/" + exifInfo.getTAG_APERTURE());
        }
        if (StringUtils.isNotEmpty(exifInfo.getTAG_EXPOSURE_TIME())) {
            sb.append("  曝光时间：").append(exifInfo.getTAG_EXPOSURE_TIME() + " s");
        }
        String focalLength = exifInfo.getTAG_FOCAL_LENGTH();
        if (StringUtils.isNotEmpty(focalLength)) {
            if (focalLength.contains("/")) {
                String[] args = focalLength.split("/");
                focalLength = Float.parseFloat(args[0]) / Float.parseFloat(args[1]) + "";
            }
            sb.append("  焦距：").append(focalLength + " mm");
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    public UserPhotoExtra1 getUserPhotoExtra1() {
        return userPhotoExtra1;
    }

    public void setUserPhotoExtra1(UserPhotoExtra1 userPhotoExtra1) {
        this.userPhotoExtra1 = userPhotoExtra1;
    }

    public String getExtra_1() {
        return extra_1;
    }

    public void setExtra_1(String extra_1) {
        this.extra_1 = extra_1;
    }

    /**
     * The reverse of SysImageInfo.toUserPhoto: the same fields are copied back, so a photo can be
     * shown in an image grid and turned into a UserPhoto again.
     */
    public static SysImageInfo toSysImageInfo(UserPhoto userPhoto) {
        SysImageInfo sysImageInfo = new SysImageInfo();
        sysImageInfo.setId(userPhoto.getId());
        sysImageInfo.setSyncStatus(userPhoto.getSyncStatus());
        sysImageInfo.setPath(userPhoto.getPath());
        sysImageInfo.setName(userPhoto.getName());
        sysImageInfo.setDate(userPhoto.getDate());
        sysImageInfo.setWidth(userPhoto.getWidth());
        sysImageInfo.setAdInfo(userPhoto.getInfo());
        sysImageInfo.setWorkId(userPhoto.getWorkId());
        sysImageInfo.setHeight(userPhoto.getHeight());
        sysImageInfo.setExifInfo(userPhoto.getExifInfo());
        sysImageInfo.setWorkLocalId(userPhoto.getWorkLocalId());
        sysImageInfo.setLocationInfo(userPhoto.getLocationInfo());
        sysImageInfo.setThumbPath(userPhoto.getThumbPath());
        return sysImageInfo;
    }

    @Override
    public String toString() {
        return "UserPhoto{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", info='" + info + '\'' +
                ", date=" + date +
                ", path='" + path + '\'' +
                ", workLocalId='" + workLocalId + '\'' +
                ", workId='" + workId + '\'' +
                ", syncStatus=" + syncStatus +
                ", width=" + width +
                ", height=" + height +
                ", thumbPath='" + thumbPath + '\'' +
                ", sense=" + sense +
                ", isHorizontal=" + isHorizontal +
                ", userPhotoExtra1=" + userPhotoExtra1 +
                '}';
    }

    /**
     * Extra state kept in the extras_1 column. isRemoved marks a photo taken out of its work
     * (it stays in the table but is no longer shown or uploaded). compressStatus is 0 until the
     * thumbnail was made, then 1, or -1 when compressing failed.
     */
    public static class UserPhotoExtra1 implements Serializable {

        private boolean isRemoved;
        private int compressStatus;

        public boolean isRemoved() {
            return isRemoved;
        }

        public void setIsRemoved(boolean isRemoved) {
            this.isRemoved = isRemoved;
        }

        public int getCompressStatus() {
            return compressStatus;
        }

        public void setCompressStatus(int compressStatus) {
            this.compressStatus = compressStatus;
        }

        public String toJson() {
            return GsonUtils.toJson(this);
        }

        @Override
        public String toString() {
            return "UserPhotoExtra1{" +
                    "isRemoved=" + isRemoved +
                    ", compressStatus=" + compressStatus +
                    '}';
        }
    }
}
