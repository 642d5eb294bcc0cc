package io.galvafen.telnetia.event.photo;

import io.galvafen.telnetia.entity.element.Photo;

/**
 * A photo element that was moved (type 0: new cut offsets) or rotated (type 1: new rotation).
 */
public class MovePhotoEvent {

    private Photo photo;
    private int type;

    public MovePhotoEvent(Photo photo, int type) {
        this.photo = photo;
        this.type = type;
    }

    public Photo getPhoto() {
        return photo;
    }

    public int getType() {
        return type;
    }
}
