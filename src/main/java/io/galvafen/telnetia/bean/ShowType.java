package io.galvafen.telnetia.bean;

/**
 * The user upload photo show location
 */
public enum ShowType {

    /**
     * Declaration order fixes ordinal(), so reordering changes any stored ordinal values.
     */
    TOP,
    MAIN,
    MAIN_TOP,
    BOTTOM,
    ALL
}
