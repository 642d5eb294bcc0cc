/*
 * Describes one form field read from JSON with Gson: key, title, type name, default text and
 * maximum length. valueOfIndex turns the type name into one of the TYPE_ int codes, so callers can
 * branch on an int instead of a string.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import io.galvafen.library.util.StringUtils;

import java.io.Serializable;

public class Option implements Serializable {

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_INPUT = 1;
    public static final int TYPE_RADIO = 2;
    public static final int TYPE_DATE = 3;
    public static final int TYPE_TEXT_AREA = 4;

    /**
     * Static, so Gson leaves these out of the JSON; valueOfIndex matches type strings against
     * these values.
     */
    public static String TYPE_INPUT_EN = "input";
    public static String TYPE_RADIO_EN = "radio";
    public static String TYPE_DATE_EN = "date";
    public static String TYPE_TEXT_AREA_EN = "textarea";

    private String key;
    private int maxLength;

    private String type;
    /**
     * The JSON key default is a Java keyword, so the field takes another name and this annotation
     * maps it back.
     */
    @SerializedName("default")
    private String mDefault;

    private String title;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getmDefault() {
        return mDefault;
    }

    public void setmDefault(String mDefault) {
        this.mDefault = mDefault;
    }

    /**
     * Returns the code for the matching name, e.g. "radio" gives 2, TYPE_RADIO, and "date" gives
     * 3; a string matching none of the four names gives 0, TYPE_DEFAULT.
     */
    public static int valueOfIndex(String type) {
        int result = 0;
        if (StringUtils.equals(type, TYPE_INPUT_EN)) {
            result = 1;
        } else if (StringUtils.equals(type, TYPE_RADIO_EN)) {
            result = 2;
        } else if (StringUtils.equals(type, TYPE_DATE_EN)) {
            result = 3;
        } else if (StringUtils.equals(type, TYPE_TEXT_AREA_EN)) {
            result = 4;
        }

        return result;
    }

    @Override
    public String toString() {
        return "Option{" +
                "maxLength=" + maxLength +
                ", type='" + type + '\'' +
                ", mDefault='" + mDefault + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
