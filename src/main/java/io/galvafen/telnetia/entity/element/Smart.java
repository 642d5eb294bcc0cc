/*
 * Smart element combining an image URL, text with its format, font, size, colors and alignment,
 * and a tag rectangle (tagX, tagY, tagW, tagH). Only setUrl and setText also write into the
 * inherited JSON. Every other setter changes just the field, so toJsonString shows those values
 * only if the source JSON had them. parseElement builds this class for elementType "smart".
 */
package io.galvafen.telnetia.entity.element;

/**
 * 智能元素
 */
public class Smart extends Common {

    public static final String TYPE = "smart";

    private String align;

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    private int type;
    private String url;
    private String color;
    private String bgcolor; // 背景色
    private String format;
    private String text;
    private String fontfamily;
    private float size;
    /**
     * Boxed fields behind primitive float accessors; they are null until a setter or Gson gives
     * them a value.
     */
    private Float tagX;
    private Float tagY;
    private Float tagW;
    private Float tagH;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        this.setProperty("url", url);
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // Mirrors the text under "text". A null text removes the key from json.
        this.setProperty("text", text);
    }

    public String getFontfamily() {
        return fontfamily;
    }

    public void setFontfamily(String fontfamily) {
        this.fontfamily = fontfamily;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    /**
     * Unboxes tagX, so calling it while the field is null throws NullPointerException. The same
     * holds for getTagY, getTagW and getTagH.
     */
    public float getTagX() {
        return tagX;
    }

    public void setTagX(float tagX) {
        this.tagX = tagX;
    }

    public float getTagY() {
        return tagY;
    }

    public void setTagY(float tagY) {
        this.tagY = tagY;
    }

    public float getTagW() {
        return tagW;
    }

    public void setTagW(float tagW) {
        this.tagW = tagW;
    }

    public float getTagH() {
        return tagH;
    }

    public void setTagH(float tagH) {
        this.tagH = tagH;
    }

    /**
     * Prints every Smart field except align, then appends the superclass toString.
     */
    @Override
    public String toString() {
        return "Smart{" +
                "type=" + type +
                ", url='" + url + '\'' +
                ", color='" + color + '\'' +
                ", bgcolor='" + bgcolor + '\'' +
                ", format='" + format + '\'' +
                ", text='" + text + '\'' +
                ", fontfamily='" + fontfamily + '\'' +
                ", size=" + size +
                ", tagX=" + tagX +
                ", tagY=" + tagY +
                ", tagW=" + tagW +
                ", tagH=" + tagH +
                '}' + super.toString();
    }
}
