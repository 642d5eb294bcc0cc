/*
 * Serializable bean for one uploaded picture, with eight fields: two IDs, a name, a local path,
 * three image sizes and a timestamp. Each field has a getter and setter, and toString lists all
 * eight. No field carries @SerializedName, so a reflection-based JSON mapper such as Gson matches
 * keys to these snake_case names directly, and renaming a field changes its key.
 */
package io.galvafen.telnetia.bean;

import java.io.Serializable;

/**
 * 上传图片上传到服务器后返回的PicurlBean
 */
public class UploadPicurlBean implements Serializable {
    private String pic_id;//图片id
    private String pic_name;//图片名称
    private String pic_info;//本地地址
    private String work_id;//作品id
    private String sml_img;//小图
    private String mid_img;//中图
    private String big_img;//大图
    /**
     * A primitive long, so it reads 0 when no time was supplied; this class does not fix its unit.
     */
    private long filedate;//添加时间


    public String getPic_id() {
        return pic_id;
    }

    public void setPic_id(String pic_id) {
        this.pic_id = pic_id;
    }

    public String getPic_name() {
        return pic_name;
    }

    public void setPic_name(String pic_name) {
        this.pic_name = pic_name;
    }

    public String getWork_id() {
        return work_id;
    }

    public void setWork_id(String work_id) {
        this.work_id = work_id;
    }

    public long getFiledate() {
        return filedate;
    }

    public void setFiledate(long filedate) {
        this.filedate = filedate;
    }

    public String getBig_img() {
        return big_img;
    }

    public void setBig_img(String big_img) {
        this.big_img = big_img;
    }

    public String getMid_img() {
        return mid_img;
    }

    public void setMid_img(String mid_img) {
        this.mid_img = mid_img;
    }

    public String getPic_info() {
        return pic_info;
    }

    public void setPic_info(String pic_info) {
        this.pic_info = pic_info;
    }

    public String getSml_img() {
        return sml_img;
    }

    public void setSml_img(String sml_img) {
        this.sml_img = sml_img;
    }

    @Override
    public String toString() {
        return "UploadPicurlBean{" +
                "pic_id='" + pic_id + '\'' +
                ", pic_name='" + pic_name + '\'' +
                ", work_id='" + work_id + '\'' +
                ", pic_info='" + pic_info + '\'' +
                ", sml_img='" + sml_img + '\'' +
                ", mid_img='" + mid_img + '\'' +
                ", big_img='" + big_img + '\'' +
                ", filedate=" + filedate +
                '}';
    }
}
