package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A template (theme) of a goods: the option fields the user fills in, the page contents and the
 * template info. type is the template category id; order is the position in the server's list,
 * kept in t_theme.order_template.
 */
public class Template implements Serializable {

    @SerializedName("template_id")
    private String templateId;
    private String type;
    private int order;
    private List<Option> options;
    private Content content;
    @SerializedName("template_info")
    private TemplateInfo templateInfo;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public TemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    public void setTemplateInfo(TemplateInfo templateInfo) {
        this.templateInfo = templateInfo;
    }

    @Override
    public String toString() {
        return "Template{" +
                "templateId='" + templateId + '\'' +
                ", type='" + type + '\'' +
                ", order=" + order +
                ", options=" + options +
                ", content=" + content +
                ", templateInfo=" + templateInfo +
                '}';
    }
}
