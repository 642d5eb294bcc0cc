/*
 * Names the three kinds of book page: cover, fly page and inner page.
 */
package io.galvafen.telnetia.template;

public enum PageType {
    COVER,
    FLY,
    IN
}
