package io.galvafen.telnetia.entity.element;

/**
 * Base of the elements placed on a page (photo, frame, text, decoration, smart, ...): position,
 * size, rotation, alpha and layer (tier 0 on the page, 1 and 2 in the bleed area). An element
 * with relateFID is placed inside the Canvas whose relateID matches, by the left, right, top and
 * bottom offsets (strings; "0" on both sides of an axis centres it). Only rotation is copied into
 * json; x and y are changed only for layout.
 */
public class Common extends Element {

    private Float x;
    private Float y;
    private Float width;
    private Float height;
    private Float rotation;
    private float alpha;
    private int tier;
    private String relateID;
    private String relateFID;
    private String left;
    private String right;
    private String top;
    private String bottom;
    /**
     * Set once relateXY has placed this element inside its canvas.
     */
    private boolean isRelated;

    public Float getX() {
        return x;
    }

    public void setX(Float x) {
        this.x = x;
    }

    public Float getY() {
        return y;
    }

    public void setY(Float y) {
        this.y = y;
    }

    public Float getWidth() {
        return width;
    }

    public Float getHeight() {
        return height;
    }

    public Float getRotation() {
        return rotation;
    }

    /**
     * A null rotation is stored and then throws NullPointerException when unboxed for json.
     */
    public void setRotation(Float rotation) {
        this.rotation = rotation;
        this.setProperty("rotation", rotation);
    }

    public float getAlpha() {
        return alpha;
    }

    public int getTier() {
        return tier;
    }

    public String getRelateID() {
        return relateID;
    }

    public String getRelateFID() {
        return relateFID;
    }

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }

    public String getTop() {
        return top;
    }

    public String getBottom() {
        return bottom;
    }

    public boolean isRelated() {
        return isRelated;
    }

    public void setIsRelated(boolean isRelated) {
        this.isRelated = isRelated;
    }

    @Override
    public String toString() {
        return "Common{" +
                "x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                ", rotation=" + rotation +
                ", alpha=" + alpha +
                ", tier=" + tier +
                ", relateID='" + relateID + '\'' +
                ", relateFID='" + relateFID + '\'' +
                ", left='" + left + '\'' +
                ", right='" + right + '\'' +
                ", top='" + top + '\'' +
                ", bottom='" + bottom + '\'' +
                '}' + super.toString();
    }
}
