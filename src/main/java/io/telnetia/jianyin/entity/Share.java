/*
 * Plain holder for one share: setters fill url, title, content and image for a link, or path for a
 * local image alone, and the share code reads them back through the getters. No field is checked
 * or defaulted, so each getter returns null until its setter has run.
 */
package io.telnetia.jianyin.entity;

/**
 * What is shared: a link with title, text and image, or (path) a local image alone.
 */
public class Share {
    private String url;
    private String title;
    private String content;
    private String image;
    private String path;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
