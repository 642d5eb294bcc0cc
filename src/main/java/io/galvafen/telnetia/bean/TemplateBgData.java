/*
 * Gson payload of background templates: the bg_template_list and update_time JSON keys fill the
 * two fields, in addition to whatever BaseDate supplies. A missing list stays null, a missing
 * update_time stays 0, and toString prints both.
 */
package io.galvafen.telnetia.bean;

import com.google.gson.annotations.SerializedName;

import io.galvafen.telnetia.entity.TemplateBg;
import io.galvafen.library.util.date.BaseDate;

import java.util.List;

public class TemplateBgData extends BaseDate {

    @SerializedName("bg_template_list")
    private List<TemplateBg> bgTemplateList;
    @SerializedName("update_time")
    private long updateTime;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public List<TemplateBg> getBgTemplateList() {
        return bgTemplateList;
    }

    public void setBgTemplateList(List<TemplateBg> bgTemplateList) {
        this.bgTemplateList = bgTemplateList;
    }

    @Override
    public String toString() {
        return "TemplateBgData{" +
                "bgTemplateList=" + bgTemplateList +
                ", updateTime=" + updateTime +
                '}';
    }
}
