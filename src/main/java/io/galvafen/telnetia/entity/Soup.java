/*
 * Holds one quote, with a getter and a setter for each of its four fields and a toString that
 * prints them all.
 */
package io.galvafen.telnetia.entity;

/**
 * A "soup" quote shown on templates. type is the template category id the quote belongs to.
 */
public class Soup {

    private String soup_id;
    /**
     * Kept as a String, the same type as Template.type.
     */
    private String type;
    private String content;
    /**
     * Defaults to false, so a new quote counts as enabled until it is set.
     */
    private boolean disabled;

    public String getSoup_id() {
        return soup_id;
    }

    public void setSoup_id(String soup_id) {
        this.soup_id = soup_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public String toString() {
        return "Soup{" +
                "soup_id='" + soup_id + '\'' +
                ", type='" + type + '\'' +
                ", content='" + content + '\'' +
                ", disabled=" + disabled +
                '}';
    }
}
