package io.galvafen.telnetia.event;

/**
 * Has no fields. It only tells receivers that a page bitmap changed, so they redraw.
 */
public class BitmapUpdateEvent {
}
