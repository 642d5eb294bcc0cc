package io.galvafen.telnetia.entity;

import java.io.Serializable;

/**
 * One ad: a banner of the home carousel or the splash screen. It is passed whole to the banner
 * web page.
 */
public class Adinfo implements Serializable {

    private String id;
    private String imageUrl;
    private String title;
    private String url;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
