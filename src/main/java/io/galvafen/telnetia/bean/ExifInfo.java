/*
 * Carries 21 EXIF attributes of a photo as plain strings so they can be read from one image and
 * written onto another. parseSysExifInfo copies each tag from an Android ExifInterface into a new
 * instance. saveExifToFile pushes the non-empty values back onto an ExifInterface through
 * saveExifAttr and then calls saveAttributes to write them out. Reading from one interface and
 * saving onto another therefore copies the metadata across, and the instance can be passed around
 * in between because it is Serializable.
 */
package io.galvafen.telnetia.bean;

import android.media.ExifInterface;

import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.Serializable;

/**
 * Encapsulation for photo exif info.
 */
public class ExifInfo implements Serializable{
    /**
     * Static, so it is not part of the serialized state.
     */
    private static final Logger logger = LoggerFactory.getLogger(ExifInfo.class);

    /**
     * Each field holds the tag's text exactly as ExifInterface.getAttribute returned it, or null
     * when the image lacked that tag; names mirror the ExifInterface constants they are read from
     * and written to.
     */
    private String TAG_ORIENTATION;
    private String TAG_DATETIME;
    private String TAG_MAKE;
    private String TAG_MODEL;
    private String TAG_FLASH;
    private String TAG_IMAGE_WIDTH;
    private String TAG_IMAGE_LENGTH;
    /**
     * Latitude and its reference are separate fields; saveExifToFile skips each one independently
     * when empty, so a coordinate can be written without its reference tag.
     */
    private String TAG_GPS_LATITUDE;
    private String TAG_GPS_LONGITUDE;
    private String TAG_GPS_LATITUDE_REF;
    private String TAG_GPS_LONGITUDE_REF;
    private String TAG_EXPOSURE_TIME;
    private String TAG_APERTURE;
    private String TAG_ISO;
    /**
     * Altitude and its reference tag are likewise stored and written independently.
     */
    private String TAG_GPS_ALTITUDE;
    private String TAG_GPS_ALTITUDE_REF;
    /**
     * Timestamp and datestamp are separate tags and are copied and saved separately.
     */
    private String TAG_GPS_TIMESTAMP;
    private String TAG_GPS_DATESTAMP;
    private String TAG_WHITE_BALANCE;
    private String TAG_FOCAL_LENGTH;
    private String TAG_GPS_PROCESSING_METHOD;

    /**
     * Getters return the stored text unchanged; no parsing or unit conversion happens in this
     * class.
     */
    public String getTAG_ORIENTATION() {
        return TAG_ORIENTATION;
    }

    /**
     * Setters accept any string, null included; empty values are filtered only later, in
     * saveExifToFile.
     */
    public void setTAG_ORIENTATION(String TAG_ORIENTATION) {
        this.TAG_ORIENTATION = TAG_ORIENTATION;
    }

    public String getTAG_DATETIME() {
        return TAG_DATETIME;
    }

    public void setTAG_DATETIME(String TAG_DATETIME) {
        this.TAG_DATETIME = TAG_DATETIME;
    }

    public String getTAG_MAKE() {
        return TAG_MAKE;
    }

    public void setTAG_MAKE(String TAG_MAKE) {
        this.TAG_MAKE = TAG_MAKE;
    }

    public String getTAG_MODEL() {
        return TAG_MODEL;
    }

    public void setTAG_MODEL(String TAG_MODEL) {
        this.TAG_MODEL = TAG_MODEL;
    }

    public String getTAG_FLASH() {
        return TAG_FLASH;
    }

    public void setTAG_FLASH(String TAG_FLASH) {
        this.TAG_FLASH = TAG_FLASH;
    }

    /**
     * Width and length are kept as text, so a caller comparing dimensions must parse them first.
     */
    public String getTAG_IMAGE_WIDTH() {
        return TAG_IMAGE_WIDTH;
    }

    public void setTAG_IMAGE_WIDTH(String TAG_IMAGE_WIDTH) {
        this.TAG_IMAGE_WIDTH = TAG_IMAGE_WIDTH;
    }

    public String getTAG_IMAGE_LENGTH() {
        return TAG_IMAGE_LENGTH;
    }

    public void setTAG_IMAGE_LENGTH(String TAG_IMAGE_LENGTH) {
        this.TAG_IMAGE_LENGTH = TAG_IMAGE_LENGTH;
    }

    public String getTAG_GPS_LATITUDE() {
        return TAG_GPS_LATITUDE;
    }

    public void setTAG_GPS_LATITUDE(String TAG_GPS_LATITUDE) {
        this.TAG_GPS_LATITUDE = TAG_GPS_LATITUDE;
    }

    public String getTAG_GPS_LONGITUDE() {
        return TAG_GPS_LONGITUDE;
    }

    public void setTAG_GPS_LONGITUDE(String TAG_GPS_LONGITUDE) {
        this.TAG_GPS_LONGITUDE = TAG_GPS_LONGITUDE;
    }

    public String getTAG_GPS_LATITUDE_REF() {
        return TAG_GPS_LATITUDE_REF;
    }

    public void setTAG_GPS_LATITUDE_REF(String TAG_GPS_LATITUDE_REF) {
        this.TAG_GPS_LATITUDE_REF = TAG_GPS_LATITUDE_REF;
    }

    public String getTAG_GPS_LONGITUDE_REF() {
        return TAG_GPS_LONGITUDE_REF;
    }

    public void setTAG_GPS_LONGITUDE_REF(String TAG_GPS_LONGITUDE_REF) {
        this.TAG_GPS_LONGITUDE_REF = TAG_GPS_LONGITUDE_REF;
    }

    public String getTAG_EXPOSURE_TIME() {
        return TAG_EXPOSURE_TIME;
    }

    public void setTAG_EXPOSURE_TIME(String TAG_EXPOSURE_TIME) {
        this.TAG_EXPOSURE_TIME = TAG_EXPOSURE_TIME;
    }

    public String getTAG_APERTURE() {
        return TAG_APERTURE;
    }

    public void setTAG_APERTURE(String TAG_APERTURE) {
        this.TAG_APERTURE = TAG_APERTURE;
    }

    public String getTAG_ISO() {
        return TAG_ISO;
    }

    public void setTAG_ISO(String TAG_ISO) {
        this.TAG_ISO = TAG_ISO;
    }

    public String getTAG_GPS_ALTITUDE() {
        return TAG_GPS_ALTITUDE;
    }

    public void setTAG_GPS_ALTITUDE(String TAG_GPS_ALTITUDE) {
        this.TAG_GPS_ALTITUDE = TAG_GPS_ALTITUDE;
    }

    public String getTAG_GPS_ALTITUDE_REF() {
        return TAG_GPS_ALTITUDE_REF;
    }

    public void setTAG_GPS_ALTITUDE_REF(String TAG_GPS_ALTITUDE_REF) {
        this.TAG_GPS_ALTITUDE_REF = TAG_GPS_ALTITUDE_REF;
    }

    public String getTAG_GPS_TIMESTAMP() {
        return TAG_GPS_TIMESTAMP;
    }

    public void setTAG_GPS_TIMESTAMP(String TAG_GPS_TIMESTAMP) {
        this.TAG_GPS_TIMESTAMP = TAG_GPS_TIMESTAMP;
    }

    public String getTAG_GPS_DATESTAMP() {
        return TAG_GPS_DATESTAMP;
    }

    public void setTAG_GPS_DATESTAMP(String TAG_GPS_DATESTAMP) {
        this.TAG_GPS_DATESTAMP = TAG_GPS_DATESTAMP;
    }

    public String getTAG_WHITE_BALANCE() {
        return TAG_WHITE_BALANCE;
    }

    public void setTAG_WHITE_BALANCE(String TAG_WHITE_BALANCE) {
        this.TAG_WHITE_BALANCE = TAG_WHITE_BALANCE;
    }

    public String getTAG_FOCAL_LENGTH() {
        return TAG_FOCAL_LENGTH;
    }

    public void setTAG_FOCAL_LENGTH(String TAG_FOCAL_LENGTH) {
        this.TAG_FOCAL_LENGTH = TAG_FOCAL_LENGTH;
    }

    public String getTAG_GPS_PROCESSING_METHOD() {
        return TAG_GPS_PROCESSING_METHOD;
    }

    /**
     * The processing method is carried as text like every other tag; no encoding step happens here
     * before it is written.
     */
    public void setTAG_GPS_PROCESSING_METHOD(String TAG_GPS_PROCESSING_METHOD) {
        this.TAG_GPS_PROCESSING_METHOD = TAG_GPS_PROCESSING_METHOD;
    }


    @Override
    public String toString() {
        // Prints every field; null fields appear as the text null.
        return "ExifInfo{" +
                "TAG_ORIENTATION='" + TAG_ORIENTATION + '\'' +
                ", TAG_DATETIME='" + TAG_DATETIME + '\'' +
                ", TAG_MAKE='" + TAG_MAKE + '\'' +
                ", TAG_MODEL='" + TAG_MODEL + '\'' +
                ", TAG_FLASH='" + TAG_FLASH + '\'' +
                ", TAG_IMAGE_WIDTH='" + TAG_IMAGE_WIDTH + '\'' +
                ", TAG_IMAGE_LENGTH='" + TAG_IMAGE_LENGTH + '\'' +
                ", TAG_GPS_LATITUDE='" + TAG_GPS_LATITUDE + '\'' +
                ", TAG_GPS_LONGITUDE='" + TAG_GPS_LONGITUDE + '\'' +
                ", TAG_GPS_LATITUDE_REF='" + TAG_GPS_LATITUDE_REF + '\'' +
                ", TAG_GPS_LONGITUDE_REF='" + TAG_GPS_LONGITUDE_REF + '\'' +
                ", TAG_EXPOSURE_TIME='" + TAG_EXPOSURE_TIME + '\'' +
                ", TAG_APERTURE='" + TAG_APERTURE + '\'' +
                ", TAG_ISO='" + TAG_ISO + '\'' +
                ", TAG_GPS_ALTITUDE='" + TAG_GPS_ALTITUDE + '\'' +
                ", TAG_GPS_ALTITUDE_REF='" + TAG_GPS_ALTITUDE_REF + '\'' +
                ", TAG_GPS_TIMESTAMP='" + TAG_GPS_TIMESTAMP + '\'' +
                ", TAG_GPS_DATESTAMP='" + TAG_GPS_DATESTAMP + '\'' +
                ", TAG_WHITE_BALANCE='" + TAG_WHITE_BALANCE + '\'' +
                ", TAG_FOCAL_LENGTH='" + TAG_FOCAL_LENGTH + '\'' +
                ", TAG_GPS_PROCESSING_METHOD='" + TAG_GPS_PROCESSING_METHOD + '\'' +
                '}';
    }



    /**
     * Creates a fresh instance and fills all 21 fields from the given interface, one getAttribute
     * call per tag; the order of the calls does not matter because each reads an independent tag.
     * The interface must be non-null, or the first call throws NullPointerException.
     */
    public static ExifInfo parseSysExifInfo(ExifInterface exifInterface){
        ExifInfo info = new ExifInfo();
        // Tags absent from the image leave the matching field null.
        info.setTAG_ISO(exifInterface.getAttribute(ExifInterface.TAG_ISO));
        info.setTAG_MAKE(exifInterface.getAttribute(ExifInterface.TAG_MAKE));
        info.setTAG_MODEL(exifInterface.getAttribute(ExifInterface.TAG_MODEL));
        info.setTAG_FLASH(exifInterface.getAttribute(ExifInterface.TAG_FLASH));
        info.setTAG_APERTURE(exifInterface.getAttribute(ExifInterface.TAG_APERTURE));
        info.setTAG_DATETIME(exifInterface.getAttribute(ExifInterface.TAG_DATETIME));
        info.setTAG_ORIENTATION(exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION));
        info.setTAG_IMAGE_WIDTH(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
        info.setTAG_IMAGE_LENGTH(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
        // GPS coordinates come back as the interface's raw attribute text; nothing here converts
        // them to decimal degrees.
        info.setTAG_GPS_LATITUDE(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        info.setTAG_FOCAL_LENGTH(exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
        info.setTAG_GPS_ALTITUDE(exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
        info.setTAG_EXPOSURE_TIME(exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
        info.setTAG_WHITE_BALANCE(exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
        // Longitude and its reference are read by separate calls, so either may be null on its
        // own.
        info.setTAG_GPS_LONGITUDE(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        info.setTAG_GPS_DATESTAMP(exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
        info.setTAG_GPS_TIMESTAMP(exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
        info.setTAG_GPS_ALTITUDE_REF(exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
        info.setTAG_GPS_LATITUDE_REF(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        info.setTAG_GPS_LONGITUDE_REF(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        info.setTAG_GPS_PROCESSING_METHOD(exifInterface.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
        // Returned even when every tag was absent, in which case all fields are null.
        return info;
    }


    /**
     * Writes the instance's tags onto the given interface and then persists them. Every one of the
     * 21 tags goes through saveExifAttr, so an empty value leaves the target's existing attribute
     * as it was rather than clearing it. Exceptions from saveAttributes, such as an I/O failure,
     * propagate to the caller; a null exifInfo throws NullPointerException on the first getter.
     */
    public static void saveExifToFile(ExifInterface exifInterface,ExifInfo exifInfo) throws Exception{

        // setAttribute calls only change the interface's in-memory attributes; nothing reaches the
        // file until saveAttributes runs.
        saveExifAttr(exifInterface, ExifInterface.TAG_ISO,exifInfo.getTAG_ISO());
        saveExifAttr(exifInterface, ExifInterface.TAG_MAKE,exifInfo.getTAG_MAKE());
        saveExifAttr(exifInterface, ExifInterface.TAG_MODEL,exifInfo.getTAG_MODEL());
        saveExifAttr(exifInterface,ExifInterface.TAG_FLASH, exifInfo.getTAG_FLASH());
        saveExifAttr(exifInterface,ExifInterface.TAG_APERTURE, exifInfo.getTAG_APERTURE());
        saveExifAttr(exifInterface, ExifInterface.TAG_DATETIME,exifInfo.getTAG_DATETIME());
        saveExifAttr(exifInterface,ExifInterface.TAG_GPS_DATESTAMP, exifInfo.getTAG_GPS_DATESTAMP());
        saveExifAttr(exifInterface,ExifInterface.TAG_ORIENTATION, exifInfo.getTAG_ORIENTATION());
        saveExifAttr(exifInterface, ExifInterface.TAG_IMAGE_WIDTH,exifInfo.getTAG_IMAGE_WIDTH());
        saveExifAttr(exifInterface, ExifInterface.TAG_IMAGE_LENGTH,exifInfo.getTAG_IMAGE_LENGTH());
        saveExifAttr(exifInterface, ExifInterface.TAG_GPS_LATITUDE,exifInfo.getTAG_GPS_LATITUDE());
        saveExifAttr(exifInterface, ExifInterface.TAG_FOCAL_LENGTH,exifInfo.getTAG_FOCAL_LENGTH());
        saveExifAttr(exifInterface, ExifInterface.TAG_GPS_ALTITUDE,exifInfo.getTAG_GPS_ALTITUDE());
        saveExifAttr(exifInterface,ExifInterface.TAG_EXPOSURE_TIME, exifInfo.getTAG_EXPOSURE_TIME());
        saveExifAttr(exifInterface,ExifInterface.TAG_WHITE_BALANCE, exifInfo.getTAG_WHITE_BALANCE());
        saveExifAttr(exifInterface, ExifInterface.TAG_GPS_LONGITUDE,exifInfo.getTAG_GPS_LONGITUDE());
        saveExifAttr(exifInterface,ExifInterface.TAG_GPS_TIMESTAMP, exifInfo.getTAG_GPS_TIMESTAMP());
        saveExifAttr(exifInterface, ExifInterface.TAG_GPS_ALTITUDE_REF,exifInfo.getTAG_GPS_ALTITUDE_REF());
        saveExifAttr(exifInterface, ExifInterface.TAG_GPS_LATITUDE_REF,exifInfo.getTAG_GPS_LATITUDE_REF());
        saveExifAttr(exifInterface, ExifInterface.TAG_GPS_LONGITUDE_REF,exifInfo.getTAG_GPS_LONGITUDE_REF());
        saveExifAttr(exifInterface, ExifInterface.TAG_GPS_PROCESSING_METHOD,exifInfo.getTAG_GPS_PROCESSING_METHOD());
        // Must stay last so that all preceding setAttribute changes are written in one pass;
        // calling it earlier would leave the later tags unsaved.
        exifInterface.saveAttributes();
    }


    /**
     * Sets one attribute only when StringUtils.isEmpty reports val as non-empty; for example an
     * ISO value of "100" is written, while an empty value is skipped and the target keeps whatever
     * it already had for that key.
     */
    private static void saveExifAttr(ExifInterface exifInterface, String key,String val){
        if(!StringUtils.isEmpty(val)){
            exifInterface.setAttribute(key,val);
        }
    }
}
