/*
 * Frame element: a photo URL with a crop rectangle (cutx, cuty, cutwidth, cutheight) and EXIF
 * rotation, plus a frame image, a mask image, the frame size and a frame ID. Setters for those
 * values also write them into the inherited JSON through setProperty. distortion, type and isEdit
 * change only the field, so toJsonString keeps whatever the source JSON held for them.
 * parseElement builds this class when elementType is "frame".
 */
package io.galvafen.telnetia.entity.element;

public class Frame extends Common {

    public static final String TYPE = "frame";
    public static final int TYPE_PHOTOGRAPHY = 2;


    private int rotationExif;

    public int getRotationExif() {
        return rotationExif;
    }

    public void setRotationExif(int rotationExif) {
        this.rotationExif = rotationExif;
        // Uses the int overload, so the JSON holds an integer rather than a float.
        this.setProperty("rotationExif", rotationExif);
    }

    private String url;
    private boolean distortion;
    private Float cutx;
    private Float cuty;
    private Float cutwidth;
    private Float cutheight;
    private int type;
    private String frameUrl;
    private String frameMaskUrl;
    private Float frameHeight;
    private Float frameWidth;
    private String frameID;
    private int isEdit;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        // A null url removes the "url" key from json rather than storing null.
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
     * The Float is unboxed to pick the float setProperty overload, so a null argument throws
     * NullPointerException before json is touched. The same holds for every other Float setter in
     * this class.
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

    /**
     * Field-only, like setDistortion and setIsEdit.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getFrameUrl() {
        return frameUrl;
    }

    public void setFrameUrl(String frameUrl) {
        this.frameUrl = frameUrl;
        // A null frameUrl removes the key from json; the mask URL and frameID setters behave the
        // same way.
        this.setProperty("frameUrl", frameUrl);
    }

    public String getFrameMaskUrl() {
        return frameMaskUrl;
    }

    public void setFrameMaskUrl(String frameMaskUrl) {
        this.frameMaskUrl = frameMaskUrl;
        this.setProperty("frameMaskUrl", frameMaskUrl);
    }

    public Float getFrameHeight() {
        return frameHeight;
    }

    public void setFrameHeight(Float frameHeight) {
        this.frameHeight = frameHeight;
        this.setProperty("frameHeight", frameHeight);
    }

    public Float getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(Float frameWidth) {
        this.frameWidth = frameWidth;
        this.setProperty("frameWidth", frameWidth);
    }

    public String getFrameID() {
        return frameID;
    }

    public void setFrameID(String frameID) {
        this.frameID = frameID;
        this.setProperty("frameID", frameID);
    }

    public int getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * Lists Frame's own fields except rotationExif, then appends the superclass toString.
     */
    @Override
    public String toString() {
        return "Frame{" +
                ", url='" + url + '\'' +
                ", distortion=" + distortion +
                ", cutx=" + cutx +
                ", cuty=" + cuty +
                ", cutwidth=" + cutwidth +
                ", cutheight=" + cutheight +
                ", type=" + type +
                ", frameUrl='" + frameUrl + '\'' +
                ", frameMaskUrl='" + frameMaskUrl + '\'' +
                ", frameHeight=" + frameHeight +
                ", frameWidth=" + frameWidth +
                ", frameID='" + frameID + '\'' +
                ", isEdit=" + isEdit +
                '}' + super.toString();
    }
}
