package io.galvafen.telnetia.event;

import io.galvafen.telnetia.entity.Cover;

/**
 * Carries the cover the user picked. Its cover content holds the new frame element.
 */
public class ChangeCoverTypeEvent {

    private Cover cover;

    public ChangeCoverTypeEvent(Cover cover) {
        this.cover = cover;
    }

    public Cover getCover() {
        return cover;
    }
}
