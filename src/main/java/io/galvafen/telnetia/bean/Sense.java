package io.galvafen.telnetia.bean;

/**
 * Feeling to look photo example is a good scene.
 */
public enum Sense {

    /**
     * look the location photo.
     */
    PHOTO,

    /**
     * click order to look the location.
     */
    ORDER
}
