/*
 * Gson payload of templates: template_items fills the list and update_time fills the timestamp.
 * Absent keys leave the list null and the time 0. toString labels its output ThemeData, so logs
 * show that name rather than the class name.
 */
package io.galvafen.telnetia.bean;

import com.google.gson.annotations.SerializedName;

import io.galvafen.telnetia.entity.Template;

import java.util.List;

public class TemplateData {

    @SerializedName("template_items")
    private List<Template> templateItems;
    @SerializedName("update_time")
    private long updateTime;

    public List<Template> getTemplateItems() {
        return templateItems;
    }

    public void setTemplateItems(List<Template> templateItems) {
        this.templateItems = templateItems;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "ThemeData{" +
                "templateItems=" + templateItems +
                ", updateTime=" + updateTime +
                '}';
    }
}
