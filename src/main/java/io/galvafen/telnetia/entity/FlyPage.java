/*
 * One fly page entry of a Content. It holds a content string under flypage_content, a flypage_pnum
 * value kept as a String, and a pics count that reads 0 when absent.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FlyPage implements Serializable {
    @SerializedName("flypage_content")
    private String flypageContent;
    @SerializedName("flypage_pnum")
    private String flypagePnum;
    private int pics;


    public String getFlypagePnum() {
        return flypagePnum;
    }

    public void setFlypagePnum(String flypagePnum) {
        this.flypagePnum = flypagePnum;
    }
    public int getPics() {
        return pics;
    }

    public void setPics(int pics) {
        this.pics = pics;
    }


    public String getFlypageContent() {
        return flypageContent;
    }

    public void setFlypageContent(String flypageContent) {
        this.flypageContent = flypageContent;
    }

    @Override
    public String toString() {
        // The label reads Flypage, not the class name FlyPage, and only flypageContent is printed.
        return "Flypage{" +
                "flypageContent='" + flypageContent + '\'' +
                '}';
    }
}
