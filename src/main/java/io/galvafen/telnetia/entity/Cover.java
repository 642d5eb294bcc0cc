/*
 * Describes one cover entry of a Content: a content string, a default value, a proportion, a
 * script setting, a pic count, an edit flag and a single width. Gson binds the annotated fields to
 * snake_case keys, and proportion and pics to their own names.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Cover implements Serializable {
    @SerializedName("cover_content")
    private String coverContent;
    /**
     * default is a Java keyword, so the field is named mDefault and is reached through getDefault
     * and setDefault, while the JSON key stays default.
     */
    @SerializedName("default")
    private String mDefault;
    private String proportion;
    @SerializedName("script_setting")
    private String scriptSetting;
    private int pics;
    /**
     * isEdit is a primitive, so an absent is_edit reads as false. The getter is isEdit() but the
     * setter is setIsEdit(), so JavaBeans tools that pair accessors by name see two different
     * properties.
     */
    @SerializedName("is_edit")
    private boolean isEdit;
    @SerializedName("single_wide")
    private String singleWide;

    public boolean isEdit() {
        return isEdit;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public String getSingleWide() {
        return singleWide;
    }

    public void setSingleWide(String singleWide) {
        this.singleWide = singleWide;
    }

    public String getProportion() {
        return proportion;
    }

    public void setProportion(String proportion) {
        this.proportion = proportion;
    }

    public String getScriptSetting() {
        return scriptSetting;
    }

    public void setScriptSetting(String scriptSetting) {
        this.scriptSetting = scriptSetting;
    }

    public int getPics() {
        return pics;
    }

    public void setPics(int pics) {
        this.pics = pics;
    }

    public String getCoverContent() {
        return coverContent;
    }

    public void setCoverContent(String coverContent) {
        this.coverContent = coverContent;
    }

    public String getDefault() {
        return mDefault;
    }

    public void setDefault(String mDefault) {
        this.mDefault = mDefault;
    }

    @Override
    public String toString() {
        // Only coverContent and mDefault appear in this output; the other five fields are left out
        // of logs.
        return "Cover{" +
                "coverContent='" + coverContent + '\'' +
                ", mDefault='" + mDefault + '\'' +
                '}';
    }
}
