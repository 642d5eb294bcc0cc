/*
 * Holds one image's metadata: file, path and name, coordinates and place names, size, date, EXIF
 * and location objects, work IDs, sync status, and view state such as the selection, first-item
 * and date-display flags. Apart from getters, setters and toString, the only logic is the static
 * toUserPhoto, which copies the storable subset into a new UserPhoto entity. Gson maps every field
 * by its own name except workLocalId. The class is Serializable, so instances can go through Java
 * serialization when the types they reference allow it.
 */
package io.galvafen.telnetia.bean;

import com.google.gson.annotations.SerializedName;

import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.library.util.date.DateTime;

import java.io.File;
import java.io.Serializable;

public class SysImageInfo implements Serializable{
    /**
     * Coordinates are kept as strings, so callers must parse lat and lon before doing any
     * arithmetic with them.
     */
    private String id,lat,lon,name,path,city;
    /**
     * Boxed Floats stay null until set, so readers must handle a missing size; thumbId below is a
     * primitive long and defaults to 0 instead.
     */
    private Float width,height;
    private long thumbId;
    private DateTime date;
    private String nation,adInfo,workId,province;
    private boolean isFirst,showDate;
    private String thumbPath;
    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * Gson reads and writes this field under the key work_local_id. The Java name can change
     * freely, but changing the annotation changes the key expected in the JSON.
     */
    @SerializedName("work_local_id")
    private String workLocalId;
    private boolean isSelected;
    private String tagMark;
    private LocationInfo locationInfo;
    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    private ExifInfo exifInfo;

    public ExifInfo getExifInfo() {
        return exifInfo;
    }

    public void setExifInfo(ExifInfo exifInfo) {
        this.exifInfo = exifInfo;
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

    public String getTagAperture() {
        return tagAperture;
    }

    public void setTagAperture(String tagAperture) {
        this.tagAperture = tagAperture;
    }

    private String tagAperture;
    private SyncStatus syncStatus;//云端同步状态，未上传，已上传

    public String getTagMark() {
        return tagMark;
    }

    public void setTagMark(String tagMark) {
        this.tagMark = tagMark;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWorkLocalId() {
        return workLocalId;
    }

    public void setWorkLocalId(String workLocalId) {
        this.workLocalId = workLocalId;
    }

    /**
     * Two int flags, 0 and 1, for selectability. canSelected is a plain int, and nothing in this
     * class restricts it to these values.
     */
    public final static int SELECT_NOT_CAN = 0,SELECTED_CAN = 1;

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    private String locationInfoIndex;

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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(String adInfo) {
        this.adInfo = adInfo;
    }


    public long getThumbId() {
        return thumbId;
    }

    public void setThumbId(long thumbId) {
        this.thumbId = thumbId;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }
    public String getLocationInfoIndex() {
        return locationInfoIndex;
    }

    public void setLocationInfoIndex(String locationInfoIndex) {
        this.locationInfoIndex = locationInfoIndex;
    }

    private File file;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    private int canSelected;
    public int getCanSelected() {
        return canSelected;
    }

    public void setCanSelected(int canSelected) {
        this.canSelected = canSelected;
    }

    /**
     * Builds a debug string with most fields. thumbPath and canSelected are not included, so they
     * never appear in log output produced from it.
     */
    @Override
    public String toString() {
        return "SysImageInfo{" +
                "file=" + file +
                ", id='" + id + '\'' +
                ", lat='" + lat + '\'' +
                ", lon='" + lon + '\'' +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", city='" + city + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", thumbId=" + thumbId +
                ", date=" + date +
                ", nation='" + nation + '\'' +
                ", adInfo='" + adInfo + '\'' +
                ", workId='" + workId + '\'' +
                ", province='" + province + '\'' +
                ", isFirst=" + isFirst +
                ", showDate=" + showDate +
                ", workLocalId='" + workLocalId + '\'' +
                ", isSelected=" + isSelected +
                ", tagMark='" + tagMark + '\'' +
                ", exifInfo=" + exifInfo +
                ", tagAperture='" + tagAperture + '\'' +
                ", syncStatus=" + syncStatus +
                ", locationInfoIndex='" + locationInfoIndex + '\'' +
                ", locationInfo=" + locationInfo +
                '}';
    }

    /**
     * Builds a new UserPhoto by copying id, path, name, date, size, adInfo, both work IDs, the
     * EXIF and location objects, and thumbPath. Coordinates, place-name strings, thumbId, file,
     * tags and all view-state flags are left out. The argument must not be null, because the first
     * getter call would throw NullPointerException.
     */
    public static UserPhoto  toUserPhoto(SysImageInfo sysImageInfo){
        UserPhoto userPhoto = new UserPhoto();
        userPhoto.setId(sysImageInfo.getId());
        // The new photo gets SyncStatus.NOT no matter what this object's syncStatus holds.
        userPhoto.setSyncStatus(SyncStatus.NOT);
        userPhoto.setPath(sysImageInfo.getPath());
        userPhoto.setName(sysImageInfo.getName());
        userPhoto.setDate(sysImageInfo.getDate());
        userPhoto.setWidth(sysImageInfo.getWidth());
        // adInfo goes into UserPhoto's info field; it is the only value copied under a different
        // name.
        userPhoto.setInfo(sysImageInfo.getAdInfo());
        userPhoto.setWorkId(sysImageInfo.getWorkId());
        userPhoto.setHeight(sysImageInfo.getHeight());
        userPhoto.setExifInfo(sysImageInfo.getExifInfo());
        userPhoto.setWorkLocalId(sysImageInfo.getWorkLocalId());
        userPhoto.setLocationInfo(sysImageInfo.getLocationInfo());
        userPhoto.setThumbPath(sysImageInfo.getThumbPath());
        return userPhoto;
    }

}
