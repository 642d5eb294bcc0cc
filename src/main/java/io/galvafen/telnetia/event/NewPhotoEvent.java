/*
 * Pairs an old UserPhoto with a new one in a mutable holder, storing both references as given with
 * no null checks.
 */
package io.galvafen.telnetia.event;

import io.galvafen.telnetia.entity.UserPhoto;

public class NewPhotoEvent {

    private UserPhoto oldPhoto;

    private UserPhoto newPhoto;

    /**
     * The old photo comes first and the new photo second.
     */
    public NewPhotoEvent(UserPhoto oldPhoto, UserPhoto newPhoto) {
        this.oldPhoto = oldPhoto;
        this.newPhoto = newPhoto;
    }

    public UserPhoto getOldPhoto() {
        return oldPhoto;
    }

    public void setOldPhoto(UserPhoto oldPhoto) {
        this.oldPhoto = oldPhoto;
    }

    public UserPhoto getNewPhoto() {
        return newPhoto;
    }

    public void setNewPhoto(UserPhoto newPhoto) {
        this.newPhoto = newPhoto;
    }
}
