/*
 * Describes a background template read from JSON with Gson: an image id, three template URLs
 * (normal, small and air), goods and category ids, and a disabled flag. It does not implement
 * Serializable, so ObjectOutputStream rejects an instance with NotSerializableException.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

public class TemplateBg {

    @SerializedName("bg_image_id")
    private String bgImageId;
    @SerializedName("bg_template_url")
    private String bgTemplateUrl;
    /**
     * The field name spells out Small while the key keeps the short s form.
     */
    @SerializedName("bg_template_s_url")
    private String bgTemplateSmallUrl;
    @SerializedName("bg_template_air_url")
    private String bgTemplateAirUrl;
    /**
     * Ids are strings here, unlike the int goodsId in OrderItem, so compare them as text.
     */
    @SerializedName("goods_id")
    private String goodsId;
    @SerializedName("category_id")
    private String categoryId;
    /**
     * No annotation, so the key is disabled as written; defaults to false when absent.
     */
    private boolean disabled;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getBgImageId() {
        return bgImageId;
    }

    public void setBgImageId(String bgImageId) {
        this.bgImageId = bgImageId;
    }

    public String getBgTemplateUrl() {
        return bgTemplateUrl;
    }

    public void setBgTemplateUrl(String bgTemplateUrl) {
        this.bgTemplateUrl = bgTemplateUrl;
    }

    public String getBgTemplateSmallUrl() {
        return bgTemplateSmallUrl;
    }

    public void setBgTemplateSmallUrl(String bgTemplateSmallUrl) {
        this.bgTemplateSmallUrl = bgTemplateSmallUrl;
    }

    public String getBgTemplateAirUrl() {
        return bgTemplateAirUrl;
    }

    public void setBgTemplateAirUrl(String bgTemplateAirUrl) {
        this.bgTemplateAirUrl = bgTemplateAirUrl;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    /**
     * Returns the stored flag only; nothing in this class sets it from the other fields.
     */
    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public String toString() {
        return "TemplateBg{" +
                "bgImageId='" + bgImageId + '\'' +
                ", bgTemplateUrl='" + bgTemplateUrl + '\'' +
                ", bgTemplateSmallUrl='" + bgTemplateSmallUrl + '\'' +
                ", bgTemplateAirUrl='" + bgTemplateAirUrl + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", disabled=" + disabled +
                '}';
    }
}
