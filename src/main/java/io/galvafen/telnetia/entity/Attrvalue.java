/*
 * Serializable attribute bean with a properties string, two photo bounds and a thickness. Gson
 * maps the keys max_photos and min_photos onto the camel-case fields, while properties and
 * thickness use their own names as keys.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Attrvalue implements Serializable{
    private String properties;
    /**
     * Both bounds are primitive ints, so a missing key leaves 0, which cannot be told apart from a
     * sent 0.
     */
    @SerializedName("max_photos")
    private int maxPhotos;
    @SerializedName("min_photos")
    private int minPhotos;
    private int thickness;

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public int getMaxPhotos() {
        return maxPhotos;
    }

    public void setMaxPhotos(int maxPhotos) {
        this.maxPhotos = maxPhotos;
    }

    public int getMinPhotos() {
        return minPhotos;
    }

    public void setMinPhotos(int minPhotos) {
        this.minPhotos = minPhotos;
    }

    public int getThickness() {
        return thickness;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }
}
