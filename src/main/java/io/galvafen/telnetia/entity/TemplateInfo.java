/*
 * Holds one product template as decoded from JSON by Gson, where each @SerializedName gives the
 * snake_case key that a field is filled from. Besides plain accessors for the design sizes, print
 * settings and category details, it derives photo-count limits from the attrvalue map, whose
 * values each carry a minimum and a maximum photo count. isMaxEqualsMin, getPageArray,
 * getMinPhotos and getMaxPhotos each walk every value of that map. All four treat a null map as
 * having no entries. Each expects every value in the map to be non-null, since they call methods
 * on the value without a check.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

public class TemplateInfo implements Serializable {
    @SerializedName("template_id")
    private String templateId;
    @SerializedName("goods_id")
    private String goodsId;
    @SerializedName("category_id")
    private String categoryId;
    /**
     * The design sizes for face, fly page and inside are kept as strings exactly as the JSON gives
     * them, so any numeric use needs parsing by the caller.
     */
    @SerializedName("designw_face")
    private String designwFace;
    @SerializedName("designh_face")
    private String designhFace;
    @SerializedName("designw_flypage")
    private String designwFlypage;
    @SerializedName("designh_flypage")
    private String designhFlypage;
    @SerializedName("designw_inside")
    private String designwInside;
    @SerializedName("designh_inside")
    private String designhInside;
    @SerializedName("edit_bg_img_url")
    private String editBgImgUrl;
    @SerializedName("flip_effect")
    private String flipEffect;
    @SerializedName("category_name")
    private String categoryName;//商品类目名称
    @SerializedName("category_banner")
    private String categoryBanner; //商品类目banner
    @SerializedName("flypage_type")
    private String flypageType; //单页、双页
    /**
     * The next five fields carry no annotation, so under Gson's default field naming they are
     * filled from keys spelled exactly like the field names.
     */
    private String thickness;
    private String bleed;
    private String dpi;
    private String isdoubleface;
    private String calendarbottomenable;
    /**
     * Stays 0 when the JSON has no images_proportion key, since a primitive float cannot be null.
     */
    @SerializedName("images_proportion")
    private float imagesProportion;
    private String orientation;
    private boolean marketable;
    /**
     * Read by the four derived getters below; the map's iteration order only matters to
     * getMinPhotos, and only when some entry's minimum is 0.
     */
    private Map<String, Attrvalue> attrvalue;

    /**
     * Returns true as soon as one entry has equal minimum and maximum photo counts, and false for
     * a null or empty map or when every entry has a range. Example: entries 10/20 and 24/24 give
     * true.
     */
    public boolean isMaxEqualsMin() {
        if (attrvalue != null) {
            for (String sku_id : attrvalue.keySet()) {
                if (attrvalue.get(sku_id).getMinPhotos() == attrvalue.get(sku_id).getMaxPhotos()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects every entry's minimum photo count, sorted ascending with duplicates kept, so
     * minimums 20, 10, 20 give [10, 20, 20]. A null map gives null rather than an empty array,
     * while an empty map gives an empty array.
     */
    public Integer[] getPageArray() {
        if (attrvalue == null) return null;
        int i = 0;
        Integer[] pages = new Integer[attrvalue.keySet().size()];
        for (String sku_id : attrvalue.keySet()) {
            pages[i++] = attrvalue.get(sku_id).getMinPhotos();
        }
        // Sorting makes the result independent of the map's iteration order.
        Arrays.sort(pages);
        return pages;
    }

    /**
     * Returns the smallest minimum photo count across entries, with 0 meaning none found yet; the
     * number == 0 test lets the first entry set it, so minimums 24 then 12 give 24, then 12.
     * Because that test also fires after a zero, the result depends on iteration order when an
     * entry's minimum is 0: minimums 0 then 8 give 8, but 8 then 0 give 0. A null or empty map
     * gives 0.
     */
    public int getMinPhotos() {
        int number = 0;
        if (attrvalue != null) {
            for (String sku_id : attrvalue.keySet()) {
                Attrvalue attr = attrvalue.get(sku_id);
                if (attr.getMinPhotos() < number || number == 0) {
                    number = attr.getMinPhotos();
                }
            }
        }
        return number;
    }

    /**
     * Returns the largest maximum photo count, so maximums 20, 40, 30 give 40. Because it starts
     * at 0, a null or empty map, or entries whose maximums are all 0 or below, give 0.
     */
    public int getMaxPhotos() {
        int number = 0;
        if (attrvalue != null) {
            for (String sku_id : attrvalue.keySet()) {
                Attrvalue attr = attrvalue.get(sku_id);
                if (attr.getMaxPhotos() > number) {
                    number = attr.getMaxPhotos();
                }
            }
        }
        return number;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getFlipEffect() {
        return flipEffect;
    }

    public void setFlipEffect(String flipEffect) {
        this.flipEffect = flipEffect;
    }

    public String getFlypageType() {
        return flypageType;
    }

    public void setFlypageType(String flypageType) {
        this.flypageType = flypageType;
    }

    public String getEditBgImgUrl() {
        return editBgImgUrl;
    }

    public void setEditBgImgUrl(String editBgImgUrl) {
        this.editBgImgUrl = editBgImgUrl;
    }

    public Map<String, Attrvalue> getAttrvalue() {
        return attrvalue;
    }

    public void setAttrvalue(Map<String, Attrvalue> attrvalue) {
        this.attrvalue = attrvalue;
    }

    public boolean isMarketable() {
        return marketable;
    }

    public void setMarketable(boolean marketable) {
        this.marketable = marketable;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getDesignwFace() {
        return designwFace;
    }

    public void setDesignwFace(String designwFace) {
        this.designwFace = designwFace;
    }

    public String getDesignhFace() {
        return designhFace;
    }

    public void setDesignhFace(String designhFace) {
        this.designhFace = designhFace;
    }

    public String getDesignwFlypage() {
        return designwFlypage;
    }

    public void setDesignwFlypage(String designwFlypage) {
        this.designwFlypage = designwFlypage;
    }

    public String getDesignhFlypage() {
        return designhFlypage;
    }

    public void setDesignhFlypage(String designhFlypage) {
        this.designhFlypage = designhFlypage;
    }

    public String getDesignwInside() {
        return designwInside;
    }

    public void setDesignwInside(String designwInside) {
        this.designwInside = designwInside;
    }

    public String getDesignhInside() {
        return designhInside;
    }

    public void setDesignhInside(String designhInside) {
        this.designhInside = designhInside;
    }

    public String getThickness() {
        return thickness;
    }

    public void setThickness(String thickness) {
        this.thickness = thickness;
    }

    public String getBleed() {
        return bleed;
    }

    public void setBleed(String bleed) {
        this.bleed = bleed;
    }

    public String getDpi() {
        return dpi;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public String getIsdoubleface() {
        return isdoubleface;
    }

    public void setIsdoubleface(String isdoubleface) {
        this.isdoubleface = isdoubleface;
    }

    public String getCalendarbottomenable() {
        return calendarbottomenable;
    }

    public void setCalendarbottomenable(String calendarbottomenable) {
        this.calendarbottomenable = calendarbottomenable;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryBanner() {
        return categoryBanner;
    }

    public void setCategoryBanner(String categoryBanner) {
        this.categoryBanner = categoryBanner;
    }

    public float getImagesProportion() {
        return imagesProportion;
    }

    public void setImagesProportion(float imagesProportion) {
        this.imagesProportion = imagesProportion;
    }


    /**
     * Lists every field, with attrvalue rendered through the map's own toString and a null string
     * field shown as 'null'.
     */
    @Override
    public String toString() {
        return "TemplateInfo{" +
                "templateId='" + templateId + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", designwFace='" + designwFace + '\'' +
                ", designhFace='" + designhFace + '\'' +
                ", designwFlypage='" + designwFlypage + '\'' +
                ", designhFlypage='" + designhFlypage + '\'' +
                ", designwInside='" + designwInside + '\'' +
                ", designhInside='" + designhInside + '\'' +
                ", thickness='" + thickness + '\'' +
                ", bleed='" + bleed + '\'' +
                ", dpi='" + dpi + '\'' +
                ", isdoubleface='" + isdoubleface + '\'' +
                ", calendarbottomenable='" + calendarbottomenable + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", categoryBanner='" + categoryBanner + '\'' +
                ", editBgImgUrl='" + editBgImgUrl + '\'' +
                ", marketable=" + marketable +
                ", attrvalue=" + attrvalue +
                ", flipEffect='" + flipEffect + '\'' +
                ", orientation='" + orientation + '\'' +
                ", flypageType='" + flypageType + '\'' +
                ", imagesProportion=" + imagesProportion +
                '}';
    }
}
