/*
 * Serializable product record decoded from JSON. It holds ids, a type, a title, prices, page
 * limits, six further limit fields, description lines, a Skus list and a Template list, plus
 * display flags and ordering fields. Most number-like values, including prices, page counts and
 * limits, are strings, so any comparison needs parsing by callers. Fields marked @SerializedName
 * take snake_case keys, and the rest use their own names. Several fields are public and also have
 * accessors, so they can be changed without the setters. toString lists every field.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Goods implements Serializable {
    @SerializedName("goods_type")
    private String goodsType;
    /**
     * Both display flags are primitives that read false when their keys are absent. The getters
     * are isTemplateDisplay() and isThemeDisplay(), but the setters are setIsTemplateDisplay and
     * setIsThemeDisplay, so JavaBeans tools pairing accessors by name see different properties.
     */
    @SerializedName("is_template_display")
    private boolean isTemplateDisplay;
    @SerializedName("is_theme_display")
    private boolean isThemeDisplay;
    @SerializedName("goods_id")
    private String goodsId;
    /**
     * pageNumMin and pageNumMax are strings, and comparing them as text gives the wrong order:
     * "10".compareTo("9") is negative because '1' sorts before '9'. Convert both to numbers before
     * checking a page count against them.
     */
    @SerializedName("page_num_min")
    private String pageNumMin;
    @SerializedName("page_num_max")
    private String pageNumMax;
    @SerializedName("list_time")
    private String listTime;
    /**
     * marketPrice and price are both strings; a price comparison must parse them first, or "100"
     * sorts below "20".
     */
    @SerializedName("market_price")
    private String marketPrice;
    /**
     * templateList stays null when template_list is absent, so callers must check it before
     * iterating.
     */
    @SerializedName("template_list")
    private List<Template> templateList;
    /**
     * dOrder is public and bound to d_order, and it reads 0 when absent. Its accessors are
     * getdOrder and setdOrder, with a lowercase d after get and set.
     */
    @SerializedName("d_order")
    public int dOrder;
    /**
     * isUnitPrice follows the same pattern as the display flags: the getter is isUnitPrice(), the
     * setter is setIsUnitPrice, and the value reads false when is_unit_price is absent.
     */
    @SerializedName("is_unit_price")
    private boolean isUnitPrice;
    public int goodsLevel;
    /**
     * The annotation names the same key as the field, so it does not change the mapping. The
     * accessors keep the underscore, as getParent_id and setParent_id.
     */
    @SerializedName("parent_id")
    public String parent_id;
    /**
     * cols is public and annotated with its own name, and it reads 0 when the key is absent.
     */
    @SerializedName("cols")
    public int cols;
    private String layout;

    /**
     * Unannotated fields such as title, bind, brief and price are bound by their exact camel-case
     * names.
     */
    private String title;
    private String bind;
    private String brief;
    @SerializedName("default_img_url")
    private String defaultImgUrl;
    private String price;
    private boolean marketable;
    private String modified;
    /**
     * description and skus stay null, not empty, when their keys are missing.
     */
    private List<String> description;
    private List<Skus> skus;

    /**
     * These six unannotated fields are bound by camelCase keys such as maxHeight and maxFileSize,
     * unlike the snake_case annotated keys above. They are strings, so numeric checks against them
     * need parsing.
     */
    private String maxHeight;
    private String minHeight;
    private String maxWidth;
    private String minWidth;
    private String quality;
    private String maxFileSize;

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public boolean isTemplateDisplay() {
        return isTemplateDisplay;
    }

    public void setIsTemplateDisplay(boolean isTemplateDisplay) {
        this.isTemplateDisplay = isTemplateDisplay;
    }

    public boolean isThemeDisplay() {
        return isThemeDisplay;
    }

    public void setIsThemeDisplay(boolean isThemeDisplay) {
        this.isThemeDisplay = isThemeDisplay;
    }

    public String getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(String maxHeight) {
        this.maxHeight = maxHeight;
    }

    public String getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(String maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public String getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(String minHeight) {
        this.minHeight = minHeight;
    }

    public String getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(String maxWidth) {
        this.maxWidth = maxWidth;
    }

    public String getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(String minWidth) {
        this.minWidth = minWidth;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }


    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public boolean isMarketable() {
        return marketable;
    }

    public void setMarketable(boolean marketable) {
        this.marketable = marketable;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getDefaultImgUrl() {
        return defaultImgUrl;
    }

    public void setDefaultImgUrl(String defaultImgUrl) {
        this.defaultImgUrl = defaultImgUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getListTime() {
        return listTime;
    }

    public void setListTime(String listTime) {
        this.listTime = listTime;
    }

    public String getPageNumMin() {
        return pageNumMin;
    }

    public void setPageNumMin(String pageNumMin) {
        this.pageNumMin = pageNumMin;
    }

    public String getPageNumMax() {
        return pageNumMax;
    }

    public void setPageNumMax(String pageNumMax) {
        this.pageNumMax = pageNumMax;
    }

    public List<String> getDescription() {
        return description;
    }

    public void setDescription(List<String> description) {
        this.description = description;
    }

    public List<Skus> getSkus() {
        return skus;
    }

    public void setSkus(List<Skus> skus) {
        this.skus = skus;
    }

    public List<Template> getTemplateList() {
        return templateList;
    }

    public void setTemplateList(List<Template> templateList) {
        this.templateList = templateList;
    }


    public int getdOrder() {
        return dOrder;
    }

    public void setdOrder(int dOrder) {
        this.dOrder = dOrder;
    }

    public boolean isUnitPrice() {
        return isUnitPrice;
    }

    public void setIsUnitPrice(boolean isUnitPrice) {
        this.isUnitPrice = isUnitPrice;
    }

    public int getGoodsLevel() {
        return goodsLevel;
    }

    public void setGoodsLevel(int goodsLevel) {
        this.goodsLevel = goodsLevel;
    }

    /**
     * The accessor comes before its field; in Java the order of declarations inside a class does
     * not affect access.
     */
    public int getPageLevel() {
        return pageLevel;
    }

    public void setPageLevel(int pageLevel) {
        this.pageLevel = pageLevel;
    }

    /**
     * pageLevel reads 0 when absent. toString wraps it in quotes, as pageLevel='0', unlike the
     * other int fields.
     */
    public int pageLevel;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    /**
     * image is public and bound to the key image; its accessors are getImage and setImage.
     */
    public String image;

    @Override
    public String toString() {
        // parent_id is printed under the label parentId, so log output differs from the JSON key
        // parent_id.
        return "Goods" +
                "{" +
                "goodsId='" + goodsId + '\'' +
                ", goodsType='" + goodsType + '\'' +
                ", title='" + title + '\'' +
                ", bind='" + bind + '\'' +
                ", brief='" + brief + '\'' +
                ", defaultImgUrl='" + defaultImgUrl + '\'' +
                ", price='" + price + '\'' +
                ", marketPrice='" + marketPrice + '\'' +
                ", marketable=" + marketable +
                ", modified='" + modified + '\'' +
                ", listTime='" + listTime + '\'' +
                ", pageNumMin='" + pageNumMin + '\'' +
                ", pageNumMax='" + pageNumMax + '\'' +
                ", description=" + description +
                ", skus=" + skus +
                ", templateList=" + templateList +
                ", maxHeight='" + maxHeight + '\'' +
                ", minHeight='" + minHeight + '\'' +
                ", maxWidth='" + maxWidth + '\'' +
                ", minWidth='" + minWidth + '\'' +
                ", quality='" + quality + '\'' +
                ", maxFileSize='" + maxFileSize + '\'' +
                ", isTemplateDisplay=" + isTemplateDisplay +
                ", isThemeDisplay=" + isThemeDisplay +
                ", isUnitPrice=" + isUnitPrice +
                ", layout='" + layout + '\'' +
                ", dOrder=" + dOrder +
                ", goodsLevel=" + goodsLevel +
                ", parentId='" + parent_id + '\'' +
                ", image='" + image + '\'' +
                ", pageLevel='" + pageLevel + '\'' +
                '}';
    }
}
