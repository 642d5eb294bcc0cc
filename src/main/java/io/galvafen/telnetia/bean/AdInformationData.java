package io.galvafen.telnetia.bean;

import io.galvafen.telnetia.entity.Adinfo;

import java.util.List;

/**
 * Ads for the home page: the banner carousel and the splash screen image.
 */
public class AdInformationData {

    private List<Adinfo> carousel;
    private Adinfo splashscreen;

    public List<Adinfo> getCarousel() {
        return carousel;
    }

    public Adinfo getSplashscreen() {
        return splashscreen;
    }
}
