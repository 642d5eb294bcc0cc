/*
 * Holds the data of one inner page as read from JSON with Gson: the content and layout strings
 * come from snake_case keys, while proportion and pics are matched by their field names. A parsed
 * JSONArray form of the content can be attached beside the raw string.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONArray;

public class InPage implements Serializable {

    /**
     * 内页内容
     */
    @SerializedName("inpage_content")
    private String inpageContent;

    /**
     * 内页布局
     */
    @SerializedName("inpage_layout")
    private String inpageLayout;

    private String proportion;

    private int pics;

    /**
     * Transient, so Java serialization and Gson's default settings skip it; it stays null until
     * setInpageContentJSON is called, and setting inpageContent does not update it.
     */
    private transient JSONArray inpageContentJSON;

    public JSONArray getInpageContentJSON() {
        return inpageContentJSON;
    }

    public void setInpageContentJSON(JSONArray inpageContentJSON) {
        this.inpageContentJSON = inpageContentJSON;
    }

    public int getPics() {
        return pics;
    }

    public void setPics(int pics) {
        this.pics = pics;
    }

    public String getInpageContent() {
        return inpageContent;
    }

    public void setInpageContent(String inpageContent) {
        this.inpageContent = inpageContent;
    }

    public String getInpageLayout() {
        return inpageLayout;
    }

    public void setInpageLayout(String inpageLayout) {
        this.inpageLayout = inpageLayout;
    }

    public String getProportion() {
        return proportion;
    }

    public void setProportion(String proportion) {
        this.proportion = proportion;
    }

    @Override
    public String toString() {
        return "InPage{" +
                "inpageContent='" + inpageContent + '\'' +
                '}';
    }
}
