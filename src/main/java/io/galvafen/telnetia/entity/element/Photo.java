/*
 * Photo element holding an image URL, a crop rectangle, EXIF rotation and flags. Setters for url,
 * rotation and the crop values mirror into the inherited JSON through setProperty; distortion,
 * type and isEdit stay field-only. parseElement builds this class for elementType "photo".
 */
package io.galvafen.telnetia.entity.element;

import java.io.Serializable;

/**
 * 图片
 */
public class Photo extends Common implements Serializable {

    public static final String TYPE = "photo";
    public static final int TYPE_PHOTOGRAPHY = 2;

    private int rotationExif;

    public int getRotationExif() {
        return rotationExif;
    }

    public void setRotationExif(int rotationExif) {
        this.rotationExif = rotationExif;
        this.setProperty("rotationExif", rotationExif);
    }

    private String url;
    private boolean distortion;
    private Float cutx;
    private Float cuty;
    private Float cutwidth;
    private Float cutheight;
    private int type;

    private int isEdit;

    /**
     * Assigns the field directly without setProperty, so the url reaches toJsonString only after
     * setUrl is called.
     */
    public Photo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        // A null url removes the "url" key from json.
        this.setProperty("url", url);
    }

    public boolean isDistortion() {
        return distortion;
    }

    public void setDistortion(boolean distortion) {
        this.distortion = distortion;
    }

    public Float getCutx() {
        return cutx;
    }

    /**
     * Unboxing the Float for the float setProperty overload means a null argument throws
     * NullPointerException. The same applies to the other crop setters.
     */
    public void setCutx(Float cutx) {
        this.cutx = cutx;
        this.setProperty("cutx", cutx);
    }

    public Float getCuty() {
        return cuty;
    }

    public void setCuty(Float cuty) {
        this.cuty = cuty;
        this.setProperty("cuty", cuty);

    }

    public Float getCutwidth() {
        return cutwidth;
    }

    public void setCutwidth(Float cutwidth) {
        this.cutwidth = cutwidth;
        this.setProperty("cutwidth", cutwidth);
    }

    public Float getCutheight() {
        return cutheight;
    }

    public void setCutheight(Float cutheight) {
        this.cutheight = cutheight;
        this.setProperty("cutheight", cutheight);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * Lists the Photo fields except rotationExif, then appends the superclass toString.
     */
    @Override
    public String toString() {
        return "Photo{" +
                ", url='" + url + '\'' +
                ", distortion=" + distortion +
                ", cutx=" + cutx +
                ", cuty=" + cuty +
                ", cutwidth=" + cutwidth +
                ", cutheight=" + cutheight +
                ", type=" + type +
                ", isEdit=" + isEdit +
                '}' + super.toString();
    }
}
