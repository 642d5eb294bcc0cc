/*
 * Page element that extends Element directly rather than Common, holding layout data: text
 * direction, picture count, several type codes, page width and height, bleeding, offsets,
 * thickness, and top and bottom heights. Only setThickness also writes into the inherited JSON.
 * Every other value set through a setter is missing from toJsonString unless the parsed source
 * JSON already carried it. parseElement builds this class for elementType "page".
 */
package io.galvafen.telnetia.entity.element;

public class Page extends Element {
    public static final String TYPE = "page";

    private String diretion;// 文字排版方向

    private int pics;
    private int proType;
    private int pageType;
    private int themeType;
    private Float pageWidth;
    private Float pageHeight;
    private Float bleeding;
    private Float offsetX;
    private Float offsetY;
    private Float thickness;
    private int topHeight;
    private int bottomHeight;

    public int getTopHeight() {
        return topHeight;
    }

    public void setTopHeight(int topHeight) {
        this.topHeight = topHeight;
    }

    public int getBottomHeight() {
        return bottomHeight;
    }

    public void setBottomHeight(int bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    public String getDiretion() {
        return diretion;
    }

    public void setDiretion(String diretion) {
        this.diretion = diretion;
    }

    public int getPics() {
        return pics;
    }

    public void setPics(int pics) {
        this.pics = pics;
    }

    public int getProType() {
        return proType;
    }

    public void setProType(int proType) {
        this.proType = proType;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public Float getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(Float pageWidth) {
        // Field-only: the width, like the other layout values apart from thickness, is not
        // mirrored into json.
        this.pageWidth = pageWidth;
    }

    public Float getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(Float pageHeight) {
        this.pageHeight = pageHeight;
    }

    public Float getBleeding() {
        return bleeding;
    }

    public void setBleeding(Float bleeding) {
        this.bleeding = bleeding;
    }

    public Float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(Float offsetX) {
        this.offsetX = offsetX;
    }

    public Float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(Float offsetY) {
        this.offsetY = offsetY;
    }

    public Float getThickness() {
        return thickness;
    }

    public void setThickness(Float thickness) {
        this.thickness = thickness;
        // The Float is unboxed to reach the float setProperty overload, so null throws
        // NullPointerException. A NaN or infinite thickness is rejected by org.json, logged, and
        // kept only in the field.
        this.setProperty("thickness", thickness);
    }

    /**
     * Prints the Page fields without topHeight and bottomHeight, then Element's summary of id,
     * elementType and theOrder.
     */
    @Override
    public String toString() {
        return "Page{" +
                "diretion='" + diretion + '\'' +
                ", pics=" + pics +
                ", proType=" + proType +
                ", pageType=" + pageType +
                ", themeType=" + themeType +
                ", pageWidth=" + pageWidth +
                ", pageHeight=" + pageHeight +
                ", bleeding=" + bleeding +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                ", thickness=" + thickness +
                '}' + super.toString();
    }
}
